// Stand-in of the form platform (kd.bos), not the platform: the server's time.
package kd.bos.servicehelper;

import java.util.Date;

public class TimeServiceHelper {
    public static Date now() {
        return new Date();
    }
}
