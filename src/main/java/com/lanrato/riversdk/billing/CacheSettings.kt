/*
 * Holds cache switches and lifetimes in milliseconds. A cache layer counts as enabled only when
 * the master flag is on and its own lifetime is positive, so the zero defaults leave both layers
 * off.
 */
package com.lanrato.riversdk.billing

/**
 * @property memoryExpiredTime 内存过期时间，单位：毫秒
 * @property fileExpiredTime 文件过期时间，单位：毫秒
 */
data class CacheSettings(
    val isOpenCache:Boolean = false,
    val memoryExpiredTime: Long = 0, //内存过期时间，既是缓存限制时间
    val fileExpiredTime: Long = 0//文件过期时间
) {
    /**
     * With isOpenCache true and fileExpiredTime 0, this still returns false.
     */
    fun isFileCacheEnabled(): Boolean = isOpenCache && fileExpiredTime > 0
    fun isMemoryCacheEnabled(): Boolean = isOpenCache && memoryExpiredTime > 0

    override fun toString(): String =
        "ProductCacheSettings(isOpenCache=$isOpenCache, memoryExpiredTime=$memoryExpiredTime, fileExpiredTime=$fileExpiredTime)"
    
    companion object {
        const val DEFAULT_MEMORY_EXPIRED_TIME: Long = 1000 * 60 * 30 //30分钟
        const val DEFAULT_FILE_EXPIRED_TIME: Long  = 1000 * 60 * 60 //1小时
    }
}
