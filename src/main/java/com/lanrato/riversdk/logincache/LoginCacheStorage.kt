/*
 * Persists one login cache per UserType in the river_login_cache preferences, keyed by the type's
 * name and stored as a JSON string. Saving the same type again overwrites its entry, and
 * clearCache drops the key.
 */
package com.lanrato.riversdk.logincache

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.utils.PrefsUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * Keeps one login cache per login type in shared preferences, as JSON.
 */
object LoginCacheStorage {
    private const val TAG = "LoginCacheStorage"
    private const val PREFS_NAME = "river_login_cache"

    fun saveCache(context: Context, loginCache: LoginCache) {
        // A null uniqueId is written as an empty string, so it reads back as "" rather than null.
        val json = JSONObject()
            .put("loginType", loginCache.loginType.name)
            .put("uniqueId", loginCache.uniqueId ?: "")
            .put("cacheTimestamp", loginCache.cacheTimestamp)
            .put("loginResult", loginCache.loginResult)
        PrefsUtils.putString(context, PREFS_NAME, loginCache.loginType.name, json.toString())
    }

    fun getLoginCacheSync(context: Context, loginType: UserType): LoginCache? {
        // A missing key falls back to the empty default, which yields null below.
        val text = PrefsUtils.getString(context, PREFS_NAME, loginType.name, "")
        if (text.isEmpty()) {
            return null
        }
        return try {
            val json = JSONObject(text)
            // Absent fields read back as "" or 0, and a loginResult that is not a JSON object
            // becomes an empty one.
            LoginCache(
                UserType.toUserType(json.optString("loginType")),
                json.optString("uniqueId"),
                json.optJSONObject("loginResult") ?: JSONObject(),
                json.optLong("cacheTimestamp")
            )
        } catch (e: JSONException) {
            // Unparseable text gives null, but it stays stored until clearCache or a new save of
            // this type.
            LogHelper.e(TAG, "getLoginCacheSync bad cache of $loginType: ${e.message}")
            null
        }
    }

    fun clearCache(context: Context, loginType: UserType) {
        PrefsUtils.remove(context, PREFS_NAME, loginType.name)
    }
}
