/*
 * Passes get, put and remove straight to one platform distributed cache; the package-private
 * constructor leaves creation to CacheHelper.
 */
package kd.fi.ict.cache;

import kd.bos.cache.DistributedCache;

/**
 * 模块分区上的分布式缓存
 */
public class DistributeCache {
    private final DistributedCache cache;

    DistributeCache(CacheModule module) {
        // PUCHDATA gives the cache name "fi-ict-PUCHDATA".
        cache = DistributedCache.of("fi-ict-" + module.name());
    }

    public String get(String key) {
        return cache.get(key);
    }

    public void put(String key, String value) {
        cache.put(key, value);
    }

    public void remove(String key) {
        cache.remove(key);
    }
}
