/*
 * PUCHDATA, the sole partition, is where DataPullHandelIProgress writes its failure entries.
 */
package kd.fi.ict.cache;

/**
 * 内部交易模块的缓存分区
 */
public enum CacheModule {
    PUCHDATA
}
