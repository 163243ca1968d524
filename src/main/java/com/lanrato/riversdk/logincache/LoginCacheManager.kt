/*
 * Serves as the single entry point that forwards login cache calls to one strategy, chosen at init
 * from a game config flag. Every method returns null, false or an empty list, or does nothing,
 * until init has received a non-null context, and likewise when a required argument is null.
 */
package com.lanrato.riversdk.logincache

import android.content.Context
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.monitor.constants.CallLoginType
import java.util.HashMap

object LoginCacheManager {

    private var appContext: Context? = null
    private var strategy: LoginCacheStrategy? = null

    fun init(context: Context?) {
        // Only the first non-null application context is kept, and the strategy is created once
        // with it; later init calls change neither.
        appContext = appContext ?: context?.applicationContext
        strategy = strategy ?: appContext?.let {
            if (isLeisureModeEnabled()) {
                LeisureModeStrategy(it)
            } else {
                NormalModeStrategy()
            }
        }
    }

    fun getLoginCache(loginType: UserType?, uniqueId: String?): LoginCache? {
        return if (loginType != null && uniqueId != null) {
            appContext?.let { strategy?.getLoginCache(it, loginType, uniqueId) }
        } else {
            null
        }
    }

    fun saveLoginCache(loginType: UserType?, currLoginCache: LoginCache?) {
        if (loginType != null && currLoginCache != null) {
            appContext?.let {
                strategy?.saveLoginCache(it, loginType, currLoginCache)
            }
        }
    }

    fun removeLoginCache(context: Context?, loginType: UserType?) {
        if (loginType == null) {
            return
        }
        appContext?.let {
            strategy?.removeLoginCache(it, loginType)
        }
    }

    fun trackCacheLogin(uniqueId: String?, loginType: UserType?, error: String?, cache: LoginCache?) {
        if (loginType == null || cache == null) {
            return
        }
        val extra = HashMap<String, Any>()
        extra.put("uid", uniqueId ?: "")
        extra.put("cacheTime", cache.cacheTimestamp)
        // A null error becomes the text "null" through Kotlin's nullable toString.
        extra.put("reason", error.toString())
        extra.put("offlineLogin", "1")
        extra.put("loginType", CallLoginType.get(loginType))
        RiverDataMonitor.getInstance().trackUseLoginCache("custom_login_cache", extra)
    }

    fun hasLoginCache(loginType: UserType?): Boolean {
        return if (loginType == null) {
            false
        } else {
            appContext?.let {
                strategy?.hasLoginCache(it, loginType)
            } ?: false
        }
    }

    // 根据此userId, 查找可以登录的loginType
    fun getLoginTypes(userId: String) = appContext?.let {
        strategy?.findLoginTypes(it, userId)
    } ?: emptyList()

    // 是否开启 休闲模式
    @JvmStatic
    fun isLeisureModeEnabled(): Boolean {
        // Reads the boolean config key with a default of false, so leisure mode is off unless the
        // config turns it on.
        return SDKInformation.getInstance().gameConfig.getBoolData(
            "RiverSDK.OpenLeisureMode", false
        )
    }

    /**
     * Drops the anonymous type and joins the rest by name, so [A, ANYNOMOUS_TYPE, B] gives "A,B".
     */
    fun toLoginTypeString(types: List<UserType>): String {
        return types.filterNot { it == UserType.ANYNOMOUS_TYPE }.joinToString(",") { it.name }
    }

}
