/*
 * Declares the operations a login cache strategy offers, with a shared helper that checks a
 * cache's user id.
 */
package com.lanrato.riversdk.logincache

import android.content.Context
import com.lanrato.riversdk.core.login.model.UserType

interface LoginCacheStrategy {
    fun getLoginCache(context: Context, loginType: UserType, uniqueId: String): LoginCache?
    fun saveLoginCache(context: Context, loginType: UserType, currLoginCache: LoginCache)
    fun removeLoginCache(context: Context, loginType: UserType)
    fun hasLoginCache(context: Context, loginType: UserType): Boolean
    fun findLoginTypes(context: Context, userId: String): List<UserType>
    fun isValidUid(loginCache: LoginCache, uid: String): Boolean

    object LoginCacheValidator {
        /**
         * Compares the UID inside the cache's "data" object with [uid].
         */
        fun isValidUid(strategy: LoginCacheStrategy, loginCache: LoginCache, uid: String): Boolean {
            // If the login result has no "data" object, the left side is null, which never equals
            // the non-null uid, so the check fails.
            return (loginCache.loginResult.optJSONObject("data")?.optString("UID") == uid)
        }
    }
}
