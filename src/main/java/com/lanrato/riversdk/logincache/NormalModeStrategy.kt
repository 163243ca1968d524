/*
 * Reads login caches straight from LoginCacheStorage on each call, with no in-memory copy. Each
 * read is submitted to TaskExecutor, and the caller blocks for up to three seconds on the result.
 * Caches returned by getLoginCache are checked for expiry and unique id, and an expired cache is
 * deleted from storage as a side effect. Saves and removals pass straight through to storage.
 */
package com.lanrato.riversdk.logincache

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.utils.StringUtils
import com.lanrato.riversdk.executor.TaskExecutor
import java.util.concurrent.Callable
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class NormalModeStrategy : LoginCacheStrategy {

    override fun hasLoginCache(context: Context, loginType: UserType): Boolean {

        // Without an application context there is nothing to read, so the answer is false.
        val appContext = context.applicationContext ?: return false

        val future = TaskExecutor.getInstance().submit(
            Callable {
                loadCacheForBackground(appContext, loginType)
            },
            null
        )
        // A timeout or failure is logged and treated as no cache. No expiry or
        // uniqueId check is made.
        val result = try {
            future.get(3000L, TimeUnit.MILLISECONDS)
        } catch (e: Exception) {
            LogHelper.exception(TAG, e)
            null
        }

        // True only when a cache was loaded and its stored loginType equals the requested one.
        return result?.loginType == loginType
    }

    override fun getLoginCache(context: Context, loginType: UserType, uniqueId: String): LoginCache? {

        val appContext = context.applicationContext ?: return null

        var cache: LoginCache? = null
        try {
            val future = TaskExecutor.getInstance().submit(Callable{
                loadCacheSync(appContext, loginType)
            }, null)
            // Validation runs on the caller's thread after the blocking wait; a cache that fails
            // it yields null, just as a timeout does.
            cache = future?.get(3000L, TimeUnit.MILLISECONDS)?.takeIf {
                validateCache(it, appContext, loginType, uniqueId)
            }
        } catch (e: TimeoutException) {
            LogHelper.exception(TAG, e)
        } catch (e: CancellationException) {
            LogHelper.exception(TAG, e)
        } catch (e: Exception) {
            LogHelper.exception(TAG, e)
        }
        return cache
    }

    override fun saveLoginCache(context: Context, loginType: UserType, currLoginCache: LoginCache) {
        LoginCacheStorage.saveCache(context.applicationContext, currLoginCache)
    }

    override fun removeLoginCache(context: Context, loginType: UserType) {
        LoginCacheStorage.clearCache(context.applicationContext, loginType)
    }

    override fun findLoginTypes(context: Context, userId: String): List<UserType> {
        // This strategy offers no lookup of login types by user id.
        return emptyList()
    }

    override fun isValidUid(loginCache: LoginCache, uid: String): Boolean {
        return LoginCacheStrategy.LoginCacheValidator.isValidUid(this, loginCache, uid)
    }

    private fun loadCacheSync(appContext: Context, loginType: UserType): LoginCache? {
        return LoginCacheStorage.getLoginCacheSync(appContext, loginType)
    }

    private fun loadCacheForBackground(appContext: Context, loginType: UserType): LoginCache? {
        return LoginCacheStorage.getLoginCacheSync(appContext, loginType)
    }

    private fun validateCache(
        loginCache: LoginCache,
        appContext: Context,
        loginType: UserType,
        uniqueId: String
    ): Boolean {

        // Expiry is tested before the unique id, so an expired cache is cleared from storage even
        // when the id would also mismatch.
        return when {
            loginCache.isExpired -> {
                LogHelper.d(
                        TAG,
                        "The cache is expired!! Timestamp=${loginCache.cacheTimestamp}"
                )
                LogHelper.d(
                        TAG,
                        "Current timestamp=${System.currentTimeMillis() / 1000}"
                )
                // Deleting here means the next read finds no cache for this type.
                LoginCacheStorage.clearCache(appContext, loginType)
                false
            }

            // An empty uniqueId skips the comparison; a non-empty one must equal the cached id.
            StringUtils.isNotEmpty(uniqueId) && uniqueId != loginCache.uniqueId -> {
                LogHelper.d(
                        TAG,
                        "The cache login id does not match!! UniqueId=${loginCache.uniqueId}"
                )
                LogHelper.d(
                        TAG,
                        "Current UniqueId=${uniqueId}"
                )
                false
            }

            else -> true
        }
    }

    companion object {
        private const val TAG = "NormalModeStrategy"
    }
}
