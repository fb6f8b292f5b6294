// Stand-in of the form platform (kd.bos), not the platform: a condition on a property path, with nested ones.
package kd.bos.orm.query;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Checks rows in Java with test, where the platform turns a QFilter into a condition of a database
 * query. Nesting works only through and, and every nest must also match for a row to pass.
 */
public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    /** Adds the filter as a nest of this one and returns this filter. */
    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new QFilterNest(filter));
        }
        return this;
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public List<QFilterNest> getNests(boolean recursive) {
        return nests;
    }

    /** This condition and every nested one, each on its own. */
    public QFilter[] recombine() {
        List<QFilter> all = new ArrayList<>();
        all.add(new QFilter(property, cp, value));
        nests.forEach(nest -> all.addAll(Arrays.asList(nest.getFilter().recombine())));
        return all.toArray(new QFilter[0]);
    }

    public QFilter[] toArray() {
        return recombine();
    }

    public String toSerializedString() {
        List<Map<String, Object>> parts = new ArrayList<>();
        for (QFilter filter : recombine()) {
            Map<String, Object> part = new LinkedHashMap<>();
            part.put("property", filter.property);
            part.put("cp", filter.cp);
            part.put("value", filter.value);
            parts.add(part);
        }
        return JSON.toJSONString(parts);
    }

    /** The conditions that toSerializedString wrote, the first with the others nested. */
    public static QFilter fromSerializedString(String text) {
        QFilter filter = null;
        for (JSONObject part : JSON.parseArray(text, JSONObject.class)) {
            QFilter read = new QFilter(part.getString("property"), part.getString("cp"), part.get("value"));
            filter = filter == null ? read : filter.and(read);
        }
        return filter;
    }

    public boolean test(DynamicObject row) {
        Object left = DynamicObject.plain(row.get(property));
        boolean match;
        switch (cp.toLowerCase()) {
            case "in":
                match = values().stream().anyMatch(v -> compare(left, v) == 0);
                break;
            case "not in":
                match = values().stream().noneMatch(v -> compare(left, v) == 0);
                break;
            case "=":
                match = compare(left, value) == 0;
                break;
            case "!=":
            case "<>":
                match = compare(left, value) != 0;
                break;
            case ">":
                match = compare(left, value) > 0;
                break;
            case ">=":
                match = compare(left, value) >= 0;
                break;
            case "<":
                match = compare(left, value) < 0;
                break;
            case "<=":
                match = compare(left, value) <= 0;
                break;
            default:
                throw new UnsupportedOperationException(cp);
        }
        return match && nests.stream().allMatch(nest -> nest.getFilter().test(row));
    }

    private Collection<?> values() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        return value instanceof Object[] ? Arrays.asList((Object[]) value) : Collections.singletonList(value);
    }

    /** Numbers compare as numbers, dates as their milliseconds, anything else as text; null sorts first. */
    private static int compare(Object a, Object b) {
        a = millis(DynamicObject.plain(a));
        b = millis(DynamicObject.plain(b));
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        if (a instanceof Number || b instanceof Number) {
            try {
                return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
            } catch (NumberFormatException e) {
                // not both numbers: compared as text below
            }
        }
        return a.toString().compareTo(b.toString());
    }

    private static Object millis(Object value) {
        return value instanceof Date ? ((Date) value).getTime() : value;
    }

    public static class QFilterNest {
        private final QFilter filter;

        QFilterNest(QFilter filter) {
            this.filter = filter;
        }

        public QFilter getFilter() {
            return filter;
        }
    }
}
