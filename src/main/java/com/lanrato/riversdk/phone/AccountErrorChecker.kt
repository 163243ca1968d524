package com.lanrato.riversdk.phone

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.login.model.UserType
import java.util.LinkedHashMap

/**
 * Base of the login managers: platform sign-in and sign-out entry points, and the server requests
 * a platform sign-in leads to. Google signs in through the credential manager; no other platform
 * SDK is linked here, so their logins fail and a platform logout has nothing to end.
 */
abstract class AccountErrorChecker {

    abstract fun requestServerForGoogle(
        activity: Activity, userId: String?, authCode: String?, idToken: String?,
        isAutoLogin: Boolean, loginCallback: ResultCallback2<Map<String, String>>
    )

    abstract fun requestServerForNaver(
        activity: Activity, accessToken: String?, isAutoLogin: Boolean,
        loginCallback: ResultCallback2<Map<String, String>>
    )

    abstract fun requestServerForVK(
        activity: Activity, accessToken: String?, vkUserId: String?, isAutoLogin: Boolean,
        loginCallback: ResultCallback2<Map<String, String>>
    )

    abstract fun requestServerForFacebook(
        activity: Activity, userId: String?, accessToken: String?, businessToken: String?,
        isAutoLogin: Boolean, loginCallback: ResultCallback2<Map<String, String>>
    )

    abstract fun requestGoogleGameLogin(
        activity: Activity, userId: String?, authCode: String?, idToken: String?, isAutoLogin: Boolean,
        pgsId: String?, serverAuthToken: String?, callback: ResultCallback2<Map<String, String>>
    )

    abstract fun requestServerForTwitter(
        activity: Activity, userId: String?, userName: String?, token: String?, secret: String?,
        isAutoLogin: Boolean, loginCallback: ResultCallback2<Map<String, String>>
    )

    abstract fun requestServerForLine(
        activity: Activity, userId: String?, accessToken: String?, isAutoLogin: Boolean,
        loginCallback: ResultCallback2<Map<String, String>>
    )

    abstract fun requestServerForHuawei(
        activity: Activity, ts: String?, playerId: String?, playerLevel: String?, playerSign: String?,
        isAutoLogin: Boolean, loginCallback: ResultCallback2<Map<String, String>>
    )

    /**
     * Signs in to the platform of userType; without a linked platform SDK the login fails.
     */
    open fun platformLogin(
        activity: Activity,
        userType: UserType,
        isAutoLogin: Boolean,
        extra: Bundle?,
        callback: ResultCallback2<Map<String, String>>
    ) {
        if (userType == UserType.GOOGLE_TYPE) {
            googleLogin(activity, isAutoLogin, callback)
            return
        }
        LogHelper.w(TAG, "platformLogin no platform sdk for $userType")
        callback.onFailure(0, "${userType.name} Login Unsupported!!!")
    }

    // Google Id token from the credential manager, then the server login with it.
    private fun googleLogin(activity: Activity, isAutoLogin: Boolean, callback: ResultCallback2<Map<String, String>>) {
        GoogleSignIn.signIn(activity, callback) { userId, authCode, idToken ->
            requestServerForGoogle(activity, userId, authCode, idToken, isAutoLogin, callback)
        }
    }

    fun loginWithType(activity: Activity, userType: UserType, callback: ResultCallback2<Map<String, String>>) {
        platformLogin(activity, userType, false, null, callback)
    }

    fun loginWithExtraBundle(
        activity: Activity,
        userType: UserType,
        extra: Bundle?,
        callback: ResultCallback2<Map<String, String>>
    ) {
        platformLogin(activity, userType, false, extra, callback)
    }

    /**
     * Signs out of the platform of userType; no platform session is held here, so it succeeds.
     */
    open fun logoutPlatform(
        activity: Activity?,
        userType: UserType?,
        extra: Bundle?,
        callback: ResultCallback2<Map<String, String>>? = null
    ) {
        LogHelper.d(TAG, "logoutPlatform userType=$userType")
        callback?.onSuccess(1, LinkedHashMap())
    }

    fun logoutWithCallback(context: Context?, userType: UserType, callback: ResultCallback2<Map<String, String>>) {
        logoutPlatform(context as? Activity, userType, null, callback)
    }

    fun logoutGoogle(activity: Activity?, extra: Bundle, callback: ResultCallback2<Map<String, String>>?) {
        LogHelper.d(TAG, "logoutGoogle lib=${extra.getString("GOOGLE_LOGIN_LIB")}")
        callback?.onSuccess(1, LinkedHashMap())
    }

    // called before the login request is sent to the server
    open fun onStartServerLogin(userType: UserType) {
        LogHelper.d(TAG, "onStartServerLogin userType=$userType")
    }

    // called before the platform sign-in starts
    open fun onStartPlatformLogin(userType: UserType) {
        LogHelper.d(TAG, "onStartPlatformLogin userType=$userType")
    }

    open fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {}

    open fun dispose(context: Context?) {}

    companion object {
        private const val TAG = "AccountErrorChecker"

        private val SOCIAL_TYPES = setOf(
            UserType.GOOGLE_TYPE, UserType.GOOGLE_CREDENTIAL, UserType.GOOGLE_GAME_TYPE,
            UserType.FACEBOOK_TYPE, UserType.TWITTER_TYPE, UserType.LINE_TYPE, UserType.NAVER_TYPE,
            UserType.HUAWEI_TYPE, UserType.VK_TYPE, UserType.DMM_TYPE
        )

        /**
         * Whether the type signs in through a third-party platform.
         */
        @JvmStatic
        fun isSocialType(userType: UserType?): Boolean = userType in SOCIAL_TYPES

        /**
         * Whether the account of this type is held by the SDK itself, so its login state is kept.
         */
        @JvmStatic
        fun isCheckRequired(userType: UserType?): Boolean = userType != null && !isSocialType(userType)
    }
}
