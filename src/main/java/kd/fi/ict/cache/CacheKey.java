/*
 * Keys cache entries per current user, org and book type joined with underscores, for example
 * "1_5_7".
 */
package kd.fi.ict.cache;

import kd.bos.context.RequestContext;

public class CacheKey {
    /**
     * 当前用户、组织和账簿类型的缓存键
     */
    public static String getUserKey(Long orgId, Long bookTypeId) {
        return RequestContext.get().getCurrUserId() + "_" + orgId + "_" + bookTypeId;
    }
}
