// Stand-in of the form platform (kd.bos), not the platform: saves rows into the in-memory entity store.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;

public class SaveServiceHelper {
    private static long nextId = 1000;

    /** A row without an id gets a new one; the store keeps a copy of each row. */
    public static DynamicObject[] save(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            if (row.getLong("id") == 0) {
                row.set("id", ++nextId);
            }
            nextId = Math.max(nextId, row.getLong("id"));
            BusinessDataServiceHelper.rows(row.getEntityName()).put(row.getLong("id"), row.copy());
        }
        return rows;
    }
}
