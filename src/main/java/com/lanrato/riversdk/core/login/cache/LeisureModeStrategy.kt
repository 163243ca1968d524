/*
 * Keeps login caches per UserType in a concurrent in-memory map and writes each change through to
 * c. The map is first filled by handing initLoginCache to x.a().d. Reads hit the map first and
 * fall back to a lookup through c.e that waits at most 3000 ms. A result is returned only if it
 * passes the uniqueId check. Deletes and saves update the map and then c, in that order.
 */
package com.lanrato.riversdk.core.login.cache

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.`r1$a`.x
import com.lanrato.riversdk.`r1$a`.z
import com.lanrato.riversdk.`r1$x`.c
import com.lanrato.riversdk.`r1$x`.d
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentSkipListMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class LeisureModeStrategy(context: Context): LoginStrategy {


    /**
     * Keys are sorted in UserType's natural order. The map is built on first access, which happens
     * in initLoginCache or in whichever method runs first.
     */
    private val loginCacheMap by lazy {
        ConcurrentSkipListMap<UserType, d>()
    }

    init {
        // Until initLoginCache has put its entries into the map, hasLoginRecord and
        // getUserTypeRecordListByUID can report fewer types than c holds.
        x.a().d { initLoginCache(context = context) }
    }

    override fun deleteCacheByLoginType(context: Context, loginType: UserType) {
        loginCacheMap.remove(loginType)
        c.c(context.applicationContext, loginType)
    }

    override fun getCache(context: Context, loginType: UserType, uniqueId: String): d? {
        val appContext = context.applicationContext?: return null
        // A value found through createAndRetrieveCache is not written into loginCacheMap, so the
        // next miss for this type repeats the lookup.
        val cacheData = loginCacheMap[loginType] ?: createAndRetrieveCache(appContext, loginType) ?: return null
        return if (isValidCache(cacheData, appContext, loginType, uniqueId)) {
            cacheData
        } else {
            null
        }

    }

    override fun getUserTypeRecordListByUID(context: Context, userId: String): List<UserType> {
        val userTypeList = mutableListOf<UserType>()
        for (userType in loginCacheMap.keys) {
            // The map can change while it is being iterated, so an entry removed after its key was
            // read is skipped, not dereferenced.
            val loginCache = loginCacheMap[userType]?: continue
            if (loginCache.isValidUid(userId)) {
                userTypeList.add(userType)
            }
        }
        return userTypeList.toList()
    }

    override fun hasLoginRecord(context: Context, loginType: UserType): Boolean {
        // Checks only the in-memory map, so a type counts only once it has been loaded or saved.
        return loginCacheMap.containsKey(loginType)
    }

    override fun saveCache(context: Context, loginType: UserType, currLoginCache: d) {
        loginCacheMap[loginType] = currLoginCache
        c.a(context.applicationContext, currLoginCache)
    }

    private fun createAndRetrieveCache(appContext: Context, loginType: UserType): d? {
        return try {
            x.a().a({
                // The call to get allows at most 3000 ms. A timeout, a cancellation or any other
                // exception is logged and gives null.
                c.e(
                    appContext,
                    loginType
                )
            }, null)?.get(3000L, TimeUnit.MILLISECONDS) as d?
        } catch (e: TimeoutException) {
            LogHelper.exception(TAG, e)
            null
        } catch (e: CancellationException) {
            LogHelper.exception(TAG, e)
            null
        } catch (e: Exception) {
            LogHelper.exception(TAG, e)
            null
        }
    }

    private fun initLoginCache(context: Context) {
        val userTypes = UserType.values()
        for (userType in userTypes) {
            // A null from c.e leaves that type out of the map.
            val loginCache = c.e(context, userType) ?: continue
            loginCacheMap[userType] = loginCache
        }
    }

    private fun isValidCache(
        loginCache: d,
        appContext: Context,
        loginType: UserType,
        uniqueId: String
    ): Boolean {
        // Rejects only when z.d(uniqueId) holds and the id differs from loginCache.e(). When z.d
        // is false, any cache passes.
        if (z.d(uniqueId) && uniqueId != loginCache.e()) {
            LogHelper.d(TAG,"The cache login id does not match!! UniqueId=${loginCache.e()}")
            LogHelper.d(TAG,"Current UniqueId=$uniqueId")
            return false
        }
        return true
    }

    companion object {
        private const val TAG = "LeisureModeStrategy"
    }
}
