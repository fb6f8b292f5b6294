// Stand-in of the form platform (kd.bos), not the platform: the values of a report's filter panel.
package kd.bos.entity.report;

import kd.bos.dataentity.entity.DynamicObject;

public class FilterInfo extends DynamicObject {
    public FilterInfo() {
        super("filter");
    }
}
