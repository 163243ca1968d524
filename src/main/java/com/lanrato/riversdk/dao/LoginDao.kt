/*
 * Stores login and account details in one SharedPreferences file through PrefsUtils, and copies
 * the current user and role into the UserInformation singleton. String reads through
 * getCachedString go to the file once per key and are then served from an in-memory map with its
 * own lock. putCachedString updates the map and then the file, while putBundle removes its keys so
 * the next read reloads them. getString, the booleans and PREF_ACCOUNTS skip the map and use the
 * file directly.
 */
package com.lanrato.riversdk.dao

import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.core.login.model.UserInfo
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.utils.PrefsUtils
import com.lanrato.riversdk.core.model.UserInformation
import org.json.JSONObject

/**
 * Login state kept in LOGIN_SP_STORAGE. String values read through getCachedString are kept in
 * memory after the first read; putCachedString and putBundle update that copy too.
 */
open class LoginDao {

    /**
     * Maps each key to its last known string value; all access is synchronized on this map.
     */
    private val cache = HashMap<String, String>()

    open fun getCachedString(context: Context?, key: String, defaultValue: String): String {
        synchronized(cache) {
            cache[key]?.let { return it }
            // An absent key returns the default without caching it, so a later write is picked up
            // and the next call can ask for a different default.
            if (!PrefsUtils.contains(context, LOGIN_SP_STORAGE, key)) return defaultValue
            val value = PrefsUtils.getString(context, LOGIN_SP_STORAGE, key, defaultValue)
            cache[key] = value
            return value
        }
    }

    open fun putCachedString(context: Context?, key: String, value: String?) {
        // A null value is cached as the empty string, so later cached reads return "" rather than
        // the caller's default.
        synchronized(cache) { cache[key] = value ?: "" }
        PrefsUtils.putString(context, LOGIN_SP_STORAGE, key, value)
    }

    /**
     * Uncached read; saveAccountInfo and getAllAccountInfo use it for PREF_ACCOUNTS.
     */
    open fun getString(context: Context?, key: String, defaultValue: String): String? =
        PrefsUtils.getString(context, LOGIN_SP_STORAGE, key, defaultValue)

    open fun setString(context: Context?, key: String, value: String?) {
        putCachedString(context, key, value)
    }

    /** Writes every entry of [bundle] to LOGIN_SP_STORAGE and drops those keys from the cache. */
    open fun putBundle(context: Context?, bundle: Bundle) {
        synchronized(cache) {
            // The keys are dropped rather than set, so the next getCachedString reloads each one
            // from the file. The lock is held through the write, so no reader can cache an older
            // value between the removal and the write.
            bundle.keySet().forEach { cache.remove(it) }
            PrefsUtils.putBundle(context, LOGIN_SP_STORAGE, bundle)
        }
    }

    open fun getUsername(context: Context?): String = getCachedString(context, "PREF_USERNAME", "")

    open fun setUsername(context: Context?, username: String?) {
        setString(context, "PREF_USERNAME", username)
    }

    open fun getPassword(context: Context?): String? = getCachedString(context, "PREF_PWD", "")

    open fun setPassword(context: Context?, pwd: String?) {
        setString(context, "PREF_PWD", pwd)
    }

    open fun getUserType(context: Context?): String = getCachedString(context, "PREF_USERTYPE", "")

    open fun setUserType(context: Context?, userType: UserType) {
        putCachedString(context, "PREF_USERTYPE", userType.name)
    }

    open fun saveUserType(context: Context?, userType: UserType) {
        setUserType(context, userType)
    }

    open fun isAutoLogin(context: Context?): Boolean =
        PrefsUtils.getBoolean(context, LOGIN_SP_STORAGE, "PREF_AUTO_LOGON_FLAG", false)

    open fun setAutoLogin(context: Context?, autoLogin: Boolean) {
        PrefsUtils.putBoolean(context, LOGIN_SP_STORAGE, "PREF_AUTO_LOGON_FLAG", autoLogin)
    }

    open fun isAutoLoginV2(context: Context?): Boolean =
        PrefsUtils.getBoolean(context, LOGIN_SP_STORAGE, "PREF_AUTOLOGIN_V2", false)

    open fun saveLoginInfo(context: Context?, username: String?, pwd: String?, userType: UserType) {
        setUsername(context, username)
        setPassword(context, pwd)
        setUserType(context, userType)
        // A full login save also turns auto login on.
        setAutoLogin(context, true)
    }

    /**
     * PREF_ACCOUNTS holds "account-password," entries; saving an account again moves it to the end
     * with the new password.
     */
    open fun saveAccountInfo(context: Context?, username: String?, pwd: String?) {
        if (username.isNullOrEmpty() || pwd.isNullOrEmpty()) return
        // Example: with "a-1,b-2," stored, saving a with 3 splits into a-1, b-2 and a trailing
        // empty string, keeps only b-2 and writes "b-2,a-3,". Each entry's account is the text
        // before its last dash.
        val others = (getString(context, "PREF_ACCOUNTS", "") ?: "").split(",")
            .filter { it.isNotEmpty() && it.substringBeforeLast("-") != username }
        val accounts = (others + "$username-$pwd").joinToString(separator = ",", postfix = ",")
        PrefsUtils.putString(context, LOGIN_SP_STORAGE, "PREF_ACCOUNTS", accounts)
    }

    open fun getAllAccountInfo(context: Context?): List<UserInfo> =
        (getString(context, "PREF_ACCOUNTS", "") ?: "").split(",")
            .filter { it.contains("-") }
            .map { UserInfo(it.substringBeforeLast("-"), it.substringAfterLast("-")) }

    /** Keeps the user type of a successful login; the user data itself is handled by subclasses. */
    open fun saveUserData(context: Context?, userType: UserType?, userData: JSONObject?) {
        if (userType != null) {
            saveUserType(context, userType)
        }
        // The logged-in user held for this session.
        if (userData != null) {
            val user = UserInformation.getInstance()
            // optString yields an empty string for a missing key, so an absent field overwrites
            // the earlier value with an empty string.
            user.userId = userData.optString("UID")
            user.loginAccount = userData.optString("LOGIN_ACCOUNT")
            user.loginToken = userData.optString("LOGIN_TOKEN")
            user.gameToken = userData.optString("GAME_TOKEN")
            user.loginTimeStamp = userData.optString("TIMESTAMP")
            if (userType != null) {
                user.curUserType = userType
            }
        }
    }

    fun saveRoleInfo(context: Context?, serverId: String?, roleId: String?, roleName: String?, roleLevel: String?) {
        val bundle = Bundle(4)
        bundle.putString("PREF_SERVER_CODE", serverId)
        bundle.putString("PREF_ROLE_ID", roleId)
        bundle.putString("PREF_ROLE_NAME", roleName)
        bundle.putString("PREF_ROLE_LEVEL", roleLevel)
        putBundle(context, bundle)
        // The reported role is also the current one in memory.
        UserInformation.getInstance().also {
            it.serverId = serverId.orEmpty()
            it.roleId = roleId.orEmpty()
            it.roleName = roleName.orEmpty()
            it.roleLevel = roleLevel.orEmpty()
        }
    }

    fun setDmmGamesIdentity(context: Context?, dmmGamesId: String?, dmmGamesIdSignature: String?) {
        putCachedString(context, "PREF_DMM_GAMESID", dmmGamesId)
        putCachedString(context, "PREF_DMM_GAMESID_SIGNATURE", dmmGamesIdSignature)
    }

    fun getDmmGamesId(context: Context?): String = getCachedString(context, "PREF_DMM_GAMESID", "")

    fun getDmmGamesIdSignature(context: Context?): String =
        getCachedString(context, "PREF_DMM_GAMESID_SIGNATURE", "")

    companion object {
        const val LOGIN_SP_STORAGE = "RIVERSDK_LOGIN_SP_STORAGE"
    }
}
