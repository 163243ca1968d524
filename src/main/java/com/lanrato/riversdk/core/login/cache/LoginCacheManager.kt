/*
 * Single entry point for login caches. initialize stores the application context and picks one
 * strategy: LeisureModeStrategy if the RiverSDK.OpenLeisureMode flag is true, else
 * NormalModeStrategy. Every other method checks its arguments and forwards to that strategy with
 * the stored context. Before initialize succeeds, they return null, false or an empty list, or do
 * nothing. reportEvent sends cache usage to RiverDataMonitor.
 */
package com.lanrato.riversdk.core.login.cache

import android.content.Context
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.monitor.constants.CallLoginType
import com.lanrato.riversdk.`r1$x`.d
import java.util.HashMap

object LoginCacheManager {

    private var strategy: LoginStrategy? = null
    private var applicationContext: Context? = null

    fun initialize(context: Context?) {
        // The first non-null application context is kept, and later calls cannot replace it.
        val appContext = applicationContext ?: context?.applicationContext
        applicationContext = appContext
        // The strategy is chosen once. If no context is available yet, the return leaves
        // initialize before anything is assigned, so a later call with a context can still set the
        // strategy.
        strategy = strategy ?: let {
            if(appContext == null) {
                return
            }
            if(isOpenLeisureMode()) {
                LeisureModeStrategy(appContext)
            } else {
                NormalModeStrategy()
            }
        }
    }

    fun reportEvent(uniqueId: String?, loginType: UserType?, error: String?, cache: d?, ) {
        if(loginType == null || cache == null) {
            return
        }
        val params = HashMap<String, Any>().apply {
            put("uid", uniqueId?:"")
            put("cacheTime", cache.b())
            // A null error becomes the string "null" here, while a null uniqueId becomes an empty
            // uid.
            put("reason", error.toString())
            put("offlineLogin", "1")

            val loginTypeStr = CallLoginType.get(loginType)
            put("loginType", loginTypeStr)
        }
        RiverDataMonitor.getInstance().trackUseLoginCache("custom_login_cache", params)
    }

    fun List<UserType>.toThirdPlatformLoginTypeString(): String {
        // Drops ANYNOMOUS_TYPE and joins the remaining names with commas. A list holding only
        // ANYNOMOUS_TYPE gives "".
        return this.filter { it != UserType.ANYNOMOUS_TYPE }.joinToString(",") { it.name }
    }

    fun isOpenLeisureMode(): Boolean {
        return SDKInformation.getInstance()
            .p().getBoolData(
                "RiverSDK.OpenLeisureMode",
                false
            )
    }

    /**
     * 根据用户类型删除指定的缓存
     */
    fun delCacheByLoginType(context: Context?, loginType: UserType?) {
        if (loginType == null) {
            return
        }
        // The context argument is not used. The stored applicationContext is passed to the
        // strategy instead.
        applicationContext?.let {
            strategy?.deleteCacheByLoginType(it, loginType)
        }
    }

    /**
     *  根据登录类型获取 缓存
     */
    fun getCache(loginType: UserType?, uniqueId: String?): d? {
        // A null uniqueId returns null without asking the strategy.
        if(loginType == null || uniqueId == null) {
            return null
        }
        return applicationContext?.let {
            strategy?.getCache(it, loginType, uniqueId)
        }
    }

    /*
    * 根据UID获取对应的所有登录类型
    * */
    fun getUserTypeRecordListByUID(userId: String): List<UserType> {
        return applicationContext?.let {
            strategy?.getUserTypeRecordListByUID(it, userId)
        }?: emptyList()
    }

    fun hasLoginRecord(loginType: UserType?): Boolean {
        if(loginType == null) {
            return false
        }
        // Comparing with true turns the null from a missing context or strategy into false.
        return applicationContext?.let {
            strategy?.hasLoginRecord(it, loginType)
        } == true
    }

    fun saveCache(loginType: UserType?, currLoginCache: d?) {
        if(loginType == null || currLoginCache == null) {
            return
        }
        applicationContext?.let {
            strategy?.saveCache(it, loginType, currLoginCache)
        }
    }

}
