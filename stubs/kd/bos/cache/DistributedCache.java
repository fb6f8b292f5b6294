// Stand-in of the form platform (kd.bos), not the platform: the distributed cache, one map of texts per region.
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.PageCache;

public class DistributedCache extends PageCache {
    private static final Map<String, DistributedCache> REGIONS = new ConcurrentHashMap<>();

    public static DistributedCache of(String region) {
        return REGIONS.computeIfAbsent(region, k -> new DistributedCache());
    }
}
