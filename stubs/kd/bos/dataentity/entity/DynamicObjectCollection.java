// Stand-in of the form platform (kd.bos), not the platform: the rows of an entry or a query.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
