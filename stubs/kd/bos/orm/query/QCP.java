// Stand-in of the form platform (kd.bos), not the platform: compare signs of a QFilter.
package kd.bos.orm.query;

public class QCP {
    public static final String equals = "=";
    public static final String in = "in";
}
