/*
 * Adapts platform sign-in to CallbackListener<Bundle>. Each helper picks a UserType and an extra
 * Bundle and hands them to loginWithSdk, which runs platformLogin and converts its ResultCallback2
 * answer into the listener's calls.
 */
package com.lanrato.riversdk.login2

import android.app.Activity
import android.os.Bundle
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.captcha.model.UserBindInfo
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.listener.CallbackListener

/**
 * Login manager used when no special user mode is configured.
 */
open class DefaultLoginManager : GlobalLoginManager2() {

    protected fun loginWithFacebookSdk(activity: Activity, authType: Int, extra: Bundle, listener: CallbackListener<Bundle>) {
        // The caller's extra Bundle is passed on unchanged.
        loginWithSdk(activity, UserType.FACEBOOK_TYPE, extra, listener)
    }

    protected fun loginWithGoogleSdk(activity: Activity, authType: Int, listener: CallbackListener<Bundle>) {
        // The Google SDK path always sends "GOOGLE_LOGIN_LIB" as "1"; the legacy path below sends
        // whatever UserBindInfo holds.
        loginWithSdk(activity, UserType.GOOGLE_TYPE, Bundle().apply { putString("GOOGLE_LOGIN_LIB", "1") }, listener)
    }

    protected fun loginWithGoogleLegacy(activity: Activity, authType: Int, listener: CallbackListener<Bundle>) {
        val lib = UserBindInfo.getGoogleLoginLib()
        loginWithSdk(activity, UserType.GOOGLE_TYPE, Bundle().apply { putString("GOOGLE_LOGIN_LIB", lib) }, listener)
    }

    // platform sign-in through platformLogin; the result map is passed on as a Bundle
    private fun loginWithSdk(activity: Activity, type: UserType, extra: Bundle, listener: CallbackListener<Bundle>) {
        platformLogin(activity, type, false, extra, object : ResultCallback2<Map<String, String>> {
            override fun onSuccess(statusCode: Int, data: Map<String, String>) {
                // Each map entry becomes a string extra under the same key, and an empty map gives
                // an empty Bundle.
                listener.onSuccess(Bundle().apply { data.forEach { (k, v) -> putString(k, v) } })
            }

            override fun onError(statusCode: Int, errorMsg: String) {
                // ResultCallback2 errors carry no params, so the listener gets an empty map; a
                // BaseLoginCallback listener turns this into a failure.
                listener.onError(statusCode, errorMsg, HashMap())
            }

            override fun onFailure(statusCode: Int, errorMsg: String) {
                listener.onFailure(statusCode, errorMsg)
            }
        })
    }
}
