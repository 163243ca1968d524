/*
 * Keeps an in-memory map of login caches per user type, filled in the background from
 * LoginCacheStorage when the strategy is built. getLoginCache reads the map and falls back to a
 * blocking storage read of up to three seconds, while saves and removals update the map and
 * storage together. hasLoginCache and findLoginTypes consult only the map, so a type shows up
 * there only once the background load or a save has stored it.
 */
package com.lanrato.riversdk.logincache

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.utils.StringUtils
import com.lanrato.riversdk.executor.TaskExecutor
import java.util.concurrent.Callable
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentSkipListMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class LeisureModeStrategy(context: Context) : LoginCacheStrategy {

    /**
     * The concurrent map lets the background load insert while callers read or iterate, and its
     * keys sort in enum declaration order.
     */
    private val cacheMapLazy = lazy<MutableMap<UserType, LoginCache>> { ConcurrentSkipListMap() }
    private val cacheMap by cacheMapLazy

    /**
     * The load runs on the executor, so construction does not wait on storage.
     */
    init {
        TaskExecutor.getInstance().execute {
            // 异步拉 登陆缓存
            loadCaches(context)
        }
    }

    private fun loadCaches(context: Context) {
        // 加载所有登录类型的缓存
        UserType.values().forEach { curUserType ->
            LoginCacheStorage.getLoginCacheSync(context, curUserType)?.let {
                cacheMap[curUserType] = it
            }
        }
    }

    private fun loadCacheSync(appContext: Context, loginType: UserType): LoginCache? {
        return LoginCacheStorage.getLoginCacheSync(appContext, loginType)
    }

    private fun loadCacheWithTimeout(appContext: Context, loginType: UserType): LoginCache? {
        var cache: LoginCache? = null
        try {
            val future = TaskExecutor.getInstance().submit(Callable {
                loadCacheSync(appContext, loginType)
            }, null)
            // Waits at most 3000 ms; any failure, a timeout included, is logged and leaves null.
            cache = future?.get(3000L, TimeUnit.MILLISECONDS)
        } catch (e: TimeoutException) {
            LogHelper.exception(TAG, e)
        } catch (e: CancellationException) {
            LogHelper.exception(TAG, e)
        } catch (e: Exception) {
            LogHelper.exception(TAG, e)
        }
        return cache
    }

    override fun hasLoginCache(context: Context, loginType: UserType): Boolean {
        return cacheMap.containsKey(loginType)
    }

    override fun getLoginCache(context: Context, loginType: UserType, uniqueId: String): LoginCache? {
        val appContext = context.applicationContext ?: return null

        // A miss falls back to storage, but the loaded cache is not written into cacheMap, so each
        // miss reads storage again.
        var cache = cacheMap[loginType]
        if (cache == null) {
            cache = loadCacheWithTimeout(appContext, loginType)
        }
        // Only the unique id is checked here; no expiry check is made.
        return cache?.takeIf {
            matchesUniqueId(it, appContext, loginType, uniqueId)
        }
    }

    private fun matchesUniqueId(
        loginCache: LoginCache,
        appContext: Context,
        loginType: UserType,
        uniqueId: String
    ): Boolean {
        // An empty uniqueId accepts any cache; otherwise it must equal the cached one, so "abc"
        // against a cached "xyz" gives false.
        return if (StringUtils.isNotEmpty(uniqueId) && uniqueId != loginCache.uniqueId) {
            LogHelper.d(TAG, "The cache login id does not match!! UniqueId=${loginCache.uniqueId}")
            LogHelper.d(TAG, "Current UniqueId=${uniqueId}")
            false
        } else {
            true
        }
    }

    override fun saveLoginCache(context: Context, loginType: UserType, currLoginCache: LoginCache) {
        cacheMap[loginType] = currLoginCache
        LoginCacheStorage.saveCache(context.applicationContext, currLoginCache)
    }

    override fun removeLoginCache(context: Context, loginType: UserType) {
        cacheMap.remove(loginType)
        LoginCacheStorage.clearCache(context.applicationContext, loginType)
    }

    override fun findLoginTypes(context: Context, userId: String): List<UserType> {
        // Returns each cached type whose login result carries this user id in its data UID field,
        // in the map's key order.
        return cacheMap.keys.mapNotNull { type ->
            // uid匹配成功
            cacheMap[type]
                ?.takeIf { isValidUid(it, userId) }
                ?.let { type }
        }.toList()
    }

    override fun isValidUid(loginCache: LoginCache, uid: String): Boolean {
        return LoginCacheStrategy.LoginCacheValidator.isValidUid(this, loginCache, uid)
    }

    companion object {
        private const val TAG = "LeisureModeStrategy"
    }
}
