// Stand-in of the form platform (kd.bos), not the platform: the distributed cache, a map per region.
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DistributedCache {
    private static final Map<String, DistributedCache> REGIONS = new ConcurrentHashMap<>();
    private final Map<String, String> values = new ConcurrentHashMap<>();

    public static DistributedCache of(String region) {
        return REGIONS.computeIfAbsent(region, k -> new DistributedCache());
    }

    public String get(String key) {
        return values.get(key);
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    public void remove(String key) {
        values.remove(key);
    }
}
