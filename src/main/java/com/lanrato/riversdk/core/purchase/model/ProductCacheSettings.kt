/*
 * Holds product cache switches and timeouts. Each cache layer counts as enabled only when the
 * master flag is on and its timeout is positive, so the defaults (false, 0, 0) leave both derived
 * flags false.
 */
package com.lanrato.riversdk.core.purchase.model

data class ProductCacheSettings(
    val isOpenCache: Boolean = false,
    /**
     * 内存缓存超时时间
     */
    val memoryExpiredTime: Long = 0,
    /**
     * 文件缓存的超时时间
     */
    val fileExpiredTime: Long = 0
) {
    val isOpenFileCache: Boolean
        get() = isOpenCache && fileExpiredTime > 0

    val isOpenMemoCache: Boolean
        get() = isOpenCache && memoryExpiredTime > 0

    companion object {
        const val MEMORY_EXPIRED_TIME = 30 * 60 * 1000L // 30分钟过期
        const val FILE_EXPIRED_TIME: Long = 60 * 60 * 1000L //一个小时过期
    }
}
