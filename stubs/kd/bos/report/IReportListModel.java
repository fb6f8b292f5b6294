// Stand-in of the form platform (kd.bos), not the platform: the rows a report grid shows.
package kd.bos.report;

import kd.bos.dataentity.entity.DynamicObject;

public interface IReportListModel {
    DynamicObject getRowData(int row);
}
