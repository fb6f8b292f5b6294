// Stand-in of the form platform (kd.bos), not the platform: the one in-memory entity store and its loads.
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    /** Entity name to its rows by id. Stored rows are never changed in place: a save puts a copy. */
    public static final Map<String, Map<Long, DynamicObject>> STORE = new LinkedHashMap<>();

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(entityName);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        DynamicObject row = pk == null ? null : rows(entityName).get(Long.valueOf(pk.toString()));
        return row == null ? null : row.copy();
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return QueryServiceHelper.find(entityName, filters, null).stream().map(DynamicObject::copy)
                .toArray(DynamicObject[]::new);
    }

    static Map<Long, DynamicObject> rows(String entityName) {
        return STORE.computeIfAbsent(entityName, k -> new LinkedHashMap<>());
    }
}
