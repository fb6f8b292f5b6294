// Stand-in of the form platform (kd.bos), not the platform: string helpers.
package kd.bos.util;

public class StringUtils {
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
