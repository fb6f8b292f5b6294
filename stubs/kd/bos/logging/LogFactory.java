// Stand-in of the form platform (kd.bos), not the platform: gives loggers.
package kd.bos.logging;

public class LogFactory {
    public static Log getLog(Class<?> type) {
        return new Log(type.getName());
    }
}
