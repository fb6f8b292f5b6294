// Stand-in of the form platform (kd.bos), not the platform: deletes rows from the in-memory entity store.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {
    public static int delete(String entityName, QFilter[] filters) {
        int count = 0;
        for (DynamicObject row : QueryServiceHelper.find(entityName, filters, null)) {
            BusinessDataServiceHelper.rows(entityName).remove(row.getLong("id"));
            count++;
        }
        return count;
    }
}
