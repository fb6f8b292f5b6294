/*
 * Returns a new DistributeCache wrapper over the module's partition on each call.
 */
package kd.fi.ict.cache;

public class CacheHelper {
    public static DistributeCache getDistributeCache(CacheModule module) {
        return new DistributeCache(module);
    }
}
