// Stand-in of the form platform (kd.bos), not the platform: a logger, writing at fine level.
package kd.bos.logging;

import java.util.logging.Logger;

public class Log {
    private final Logger logger;

    Log(String name) {
        logger = Logger.getLogger(name);
    }

    public void info(String format, Object... args) {
        logger.fine(() -> String.format(format.replace("{}", "%s"), args));
    }
}
