/*
 * Builds a base-data field's id column name, for example "org" becomes "org_id".
 */
package kd.fi.ict.constant;

public class GLField {
    /**
     * 基础资料字段的内码字段名
     */
    public static String id_(String key) {
        return key + "_id";
    }
}
