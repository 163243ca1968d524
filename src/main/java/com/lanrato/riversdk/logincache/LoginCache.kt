package com.lanrato.riversdk.logincache

import com.lanrato.riversdk.core.login.model.UserType
import org.json.JSONObject

/**
 * A saved login result of one login type, replayed when the login request cannot reach the
 * server. cacheTimestamp is in seconds.
 */
class LoginCache(
    val loginType: UserType,
    val uniqueId: String?,
    val loginResult: JSONObject,
    val cacheTimestamp: Long
) {
    val isExpired: Boolean
        get() = System.currentTimeMillis() / 1000 - cacheTimestamp > MAX_AGE_SECONDS

    class Builder {
        private var loginType: UserType = UserType.NULL_TYPE
        private var uniqueId: String? = null
        private var loginResult: JSONObject = JSONObject()

        fun setLoginType(loginType: UserType) = apply { this.loginType = loginType }

        fun setLoginUniqueId(uniqueId: String?) = apply { this.uniqueId = uniqueId }

        fun setLoginResult(loginResult: JSONObject) = apply { this.loginResult = loginResult }

        fun build() = LoginCache(loginType, uniqueId, loginResult, System.currentTimeMillis() / 1000)
    }

    companion object {
        // a cache older than 7 days is not replayed
        const val MAX_AGE_SECONDS = 7 * 24 * 3600L
    }
}
