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
 * Platform sign-in and sign-out for a manager that sends the platform credentials to its own
 * server requests. Google signs in through the credential manager, as for login; no other platform
 * SDK is linked here, so their logins fail and a platform sign-out has no session to end.
 */
abstract class BaseLoginManager {

    abstract fun requestServerForFacebook(
        activity: Activity, fbUserId: String?, accessToken: String?, businessToken: String?,
        isAutoLogin: Boolean, callback: ResultCallback2<Map<String, String>>
    )

    abstract fun requestServerForTwitter(
        activity: Activity, userId: String?, userName: String?, authToken: String, authSecret: String,
        isAutoLogin: Boolean, callback: ResultCallback2<Map<String, String>>
    )

    abstract fun requestServerForGoogle(
        activity: Activity, userId: String?, authCode: String?, idToken: String?,
        isAutoLogin: Boolean, callback: ResultCallback2<Map<String, String>>
    )

    abstract fun requestServerForHuawei(
        activity: Activity, ts: String?, playerId: String?, playerLevel: String?, playerSign: String?,
        isAutoLogin: Boolean, callback: ResultCallback2<Map<String, String>>
    )

    abstract fun requestServerForNaver(
        activity: Activity, accessToken: String?, isAutoLogin: Boolean,
        callback: ResultCallback2<Map<String, String>>
    )

    abstract fun requestServerForLine(
        activity: Activity, userId: String?, accessToken: String?, isAutoLogin: Boolean,
        callback: ResultCallback2<Map<String, String>>
    )

    abstract fun requestServerForVK(
        activity: Activity, accessToken: String?, vkUserId: String?, isAutoLogin: Boolean,
        callback: ResultCallback2<Map<String, String>>
    )

    abstract fun requestServerForPlayGames(
        activity: Activity, gpUserId: String?, authCode: String?, idToken: String?, isAutoLogin: Boolean,
        pgsId: String?, serverAuthToken: String?, callback: ResultCallback2<Map<String, String>>
    )

    /**
     * Signs in to the platform of userType; without a linked platform SDK the login fails.
     */
    open fun login(
        activity: Activity,
        userType: UserType,
        isAutoLogin: Boolean,
        extras: Bundle?,
        callback: ResultCallback2<Map<String, String>>
    ) {
        if (userType == UserType.GOOGLE_TYPE) {
            googleLogin(activity, isAutoLogin, callback)
            return
        }
        LogHelper.w(TAG, "login no platform sdk for $userType")
        callback.onFailure(0, "${userType.name} Login Unsupported!!!")
    }

    /**
     * Google sign-in through the newer library, the credential manager.
     */
    fun loginWithNewGoogleLib(
        activity: Activity,
        isAutoLogin: Boolean,
        extras: Bundle,
        callback: ResultCallback2<Map<String, String>>
    ) {
        LogHelper.d(TAG, "loginWithNewGoogleLib lib=${extras.getString("GOOGLE_LOGIN_LIB")}")
        googleLogin(activity, isAutoLogin, callback)
    }

    // Google Id token from the credential manager, then the server request with it.
    private fun googleLogin(activity: Activity, isAutoLogin: Boolean, callback: ResultCallback2<Map<String, String>>) {
        GoogleSignIn.signIn(activity, callback) { userId, authCode, idToken ->
            requestServerForGoogle(activity, userId, authCode, idToken, isAutoLogin, callback)
        }
    }

    /**
     * Signs out of the platform of userType; no platform session is held here, so it succeeds.
     */
    open fun signOut(
        activity: Activity?,
        userType: UserType,
        extras: Bundle?,
        callback: ResultCallback2<Map<String, String>>?
    ) {
        LogHelper.d(TAG, "signOut userType=$userType")
        callback?.onSuccess(1, LinkedHashMap())
    }

    fun googleSignOut(activity: Activity?, extras: Bundle, callback: ResultCallback2<Map<String, String>>?) {
        LogHelper.d(TAG, "googleSignOut lib=${extras.getString("GOOGLE_LOGIN_LIB")}")
        callback?.onSuccess(1, LinkedHashMap())
    }

    fun signOutPlatform(activity: Activity?, userType: UserType, callback: ResultCallback2<Map<String, String>>?) {
        signOut(activity, userType, null, callback)
    }

    fun logout(context: Context?, userType: UserType, callback: ResultCallback2<Map<String, String>>) {
        signOut(context as? Activity, userType, null, callback)
    }

    open fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {}

    companion object {
        private const val TAG = "BaseLoginManager"
    }
}
