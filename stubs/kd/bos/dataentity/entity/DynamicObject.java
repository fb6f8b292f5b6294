// Stand-in of the form platform (kd.bos), not the platform: a data row, its properties in order.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A row kept as an ordered map with no entity type behind it, so any key can be set and an unset
 * key reads as null; typed getters go through text, so a missing number reads as 0 and a missing
 * boolean as false.
 */
public class DynamicObject {
    private final String entityName;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public boolean containsProperty(String key) {
        return values.containsKey(key);
    }

    /** A dotted key walks through the referenced rows, "org.id" being the id of the row in org. */
    public Object get(String key) {
        int dot = key.indexOf('.');
        if (values.containsKey(key) || dot < 0) {
            return values.get(key);
        }
        Object ref = values.get(key.substring(0, dot));
        return ref instanceof DynamicObject ? ((DynamicObject) ref).get(key.substring(dot + 1)) : null;
    }

    public Object get(int index) {
        return new ArrayList<>(values.values()).get(index);
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }

    public DynamicObject getDynamicObject(String key) {
        return (DynamicObject) get(key);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        return (DynamicObjectCollection) get(key);
    }

    public long getLong(String key) {
        return getBigDecimal(key).longValue();
    }

    public int getInt(String key) {
        return getBigDecimal(key).intValue();
    }

    public String getString(String key) {
        Object value = plain(get(key));
        return value == null ? null : value.toString();
    }

    public BigDecimal getBigDecimal(String key) {
        String value = getString(key);
        return value == null || value.isEmpty() ? BigDecimal.ZERO : new BigDecimal(value);
    }

    public Date getDate(String key) {
        return (Date) get(key);
    }

    public boolean getBoolean(String key) {
        String value = getString(key);
        return "true".equals(value) || "1".equals(value);
    }

    /** A copy of this row whose entries are copied too; referenced rows are shared. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(entityName);
        values.forEach((key, value) -> {
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                ((DynamicObjectCollection) value).forEach(row -> rows.add(row.copy()));
                value = rows;
            }
            copy.set(key, value);
        });
        return copy;
    }

    /** A reference reads as the id of the row it holds. */
    public static Object plain(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("{");
        values.forEach((key, value) -> text.append(text.length() > 1 ? ", " : "").append(key).append('=')
                .append(value instanceof DynamicObject ? "#" + plain(value) : value));
        return text.append('}').toString();
    }
}
