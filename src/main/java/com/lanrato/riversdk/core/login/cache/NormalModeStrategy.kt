/*
 * Implements the login cache strategy by reading one stored cache per user type through
 * LoginCacheHelper on TaskExecutor, waiting at most 3 seconds for it. getCache returns a loaded
 * cache only after isValidCache passes, and that check calls clearCache for the login type when
 * the cache is expired. A read that fails or times out is logged and treated as no cache. Saving
 * and deleting call the helper directly on the caller's thread.
 */
package com.lanrato.riversdk.core.login.cache

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.r1a.StringUtils
import com.lanrato.riversdk.r1a.TaskExecutor
import com.lanrato.riversdk.logincache.LoginCache
import com.lanrato.riversdk.r1x.LoginCacheHelper
import java.util.concurrent.Callable
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * 普通模式的用户登录信息缓存策略
 */
class NormalModeStrategy : LoginStrategy {
    override fun getUserTypeRecordListByUID(context: Context, userId: String): List<UserType> {
        //普通模式暂时不需要查询所有用户类型的缓存信息
        return emptyList()
    }

    override fun getCache(context: Context, loginType: UserType, uniqueId: String): LoginCache? {
        // Without an application context, no read is attempted and null is returned.
        val appContext = context.applicationContext ?: return null

        var loginCache: LoginCache? = null
        try {
            val future = TaskExecutor.instance().submit(
                Callable { LoginCacheHelper.getLoginCache(appContext, loginType) },
                null
            )
            // Blocks the caller for up to 3000 ms; a slower read raises TimeoutException and this
            // call yields null.
            loginCache = future[3000, TimeUnit.MILLISECONDS] as LoginCache?

            //判断是否缓存有效
            if (loginCache != null
                && isValidCache(loginCache, appContext, loginType, uniqueId)
            ) {
                //普通模式仅仅是对登录缓存在有效期的情况下进行登录操作
                return loginCache
            }
        } catch (e: TimeoutException) {
            LogHelper.exception(TAG, e)
        } catch (e: CancellationException) {
            LogHelper.exception(TAG, e)
        } catch (e: Exception) {
            LogHelper.exception(TAG, e)
        }

        return null
    }

    override fun hasLoginRecord(context: Context, loginType: UserType): Boolean {
        val appContext = context.applicationContext ?: return false

        val future = TaskExecutor.instance().submit(
            Callable {
                LoginCacheHelper.getLoginCache(
                    appContext,
                    loginType
                )
            },
            null
        )
        val loginCache = try {
            future[3000, TimeUnit.MILLISECONDS] as LoginCache?
        } catch (e: Exception) {
            LogHelper.exception(TAG, e)
            null
        }

        // Compares the stored type by identity with ===, so a cache saved under another type
        // counts as no record.
        return loginCache != null && loginCache.loginType() === loginType
    }

    override fun saveCache(context: Context, loginType: UserType, currLoginCache: LoginCache) {
        // Only the cache object is passed on; the loginType argument is not used here.
        LoginCacheHelper.saveLoginCache(context.applicationContext, currLoginCache)
    }

    override fun deleteCacheByLoginType(context: Context, loginType: UserType) {
        LoginCacheHelper.clearCache(context.applicationContext, loginType)
    }

    private fun isValidCache(
        loginCache: LoginCache, appContext: Context,
        loginType: UserType, uniqueId: String
    ): Boolean {
        // An expired cache is both rejected and passed to clearCache for this login type. The log
        // prints the current time in seconds (millis / 1000) next to the stored timestamp.
        if (loginCache.isExpired()) {
            LogHelper.d(
                TAG,
                "The cache is expired!! Timestamp=" + loginCache.timestamp()
            )
            LogHelper.d(
                TAG,
                "Current timestamp=" + System.currentTimeMillis() / 1000
            )
            LoginCacheHelper.clearCache(appContext, loginType)
            return false
        } else if (StringUtils.isValid(uniqueId) && uniqueId != loginCache.uniqueId()) {
            LogHelper.d(
                TAG,
                "The cache login id does not match!! UniqueId=" + loginCache.uniqueId()
            )
            LogHelper.d(
                TAG,
                "Current UniqueId=$uniqueId"
            )
            return false
        }

        return true
    }

    companion object {
        private const val TAG = "NormalModeStrategy"
    }
}
