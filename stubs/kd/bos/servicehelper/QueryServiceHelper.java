// Stand-in of the form platform (kd.bos), not the platform: queries over the in-memory entity store.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/**
 * Answers queries from BusinessDataServiceHelper's in-memory store, not from the database: find
 * walks the stored rows of the entity and keeps those that every QFilter.test accepts.
 */
public class QueryServiceHelper {
    /** Flat rows keyed by the selected field names; a reference gives its id. */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (DynamicObject row : find(entityName, filters, orderBy)) {
            DynamicObject flat = new DynamicObject(entityName);
            for (String field : selectFields.split(",")) {
                flat.set(field.trim(), DynamicObject.plain(row.get(field.trim())));
            }
            result.add(flat);
        }
        return result;
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null);
    }

    public static DynamicObjectCollection query(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy) {
        return query(entityName, selectFields, filters, orderBy);
    }

    public static boolean exists(String entityName, Object pk) {
        return BusinessDataServiceHelper.loadSingle(pk, entityName) != null;
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !find(entityName, filters, null).isEmpty();
    }

    public static List<Object> queryPrimaryKeys(String entityName, QFilter[] filters, String orderBy, int top) {
        return find(entityName, filters, orderBy).stream().limit(top < 0 ? Long.MAX_VALUE : top)
                .map(DynamicObject::getPkValue).collect(Collectors.toList());
    }

    /** The stored rows that pass every filter, in store order or ascending by the one orderBy field. */
    static List<DynamicObject> find(String entityName, QFilter[] filters, String orderBy) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject row : BusinessDataServiceHelper.rows(entityName).values()) {
            boolean pass = true;
            for (QFilter filter : filters == null ? new QFilter[0] : filters) {
                pass &= filter == null || filter.test(row);
            }
            if (pass) {
                found.add(row);
            }
        }
        if (orderBy != null) {
            // orderBy is taken as a single field name whose values are compared as numbers, in
            // ascending order. The platform takes an order clause of several fields, each with asc
            // or desc.
            found.sort(Comparator.comparing(row -> new java.math.BigDecimal(row.getString(orderBy))));
        }
        return found;
    }
}
