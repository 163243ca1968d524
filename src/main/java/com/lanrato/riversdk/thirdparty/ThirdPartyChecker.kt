package com.lanrato.riversdk.thirdparty

import android.app.Activity
import android.content.Context
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.utils.PrefsUtils
import org.json.JSONObject

/**
 * Play Games session of the current account: its id, auth token and login result, and which ids
 * are already bound to an account.
 */
abstract class ThirdPartyChecker {

    var mPgsId: String? = null
    var mServerAuthToken: String? = null
    private var pgsLoginResult: JSONObject? = null

    abstract fun loginWithPgs(
        activity: Activity, userId: String?, authCode: String?, idToken: String?, isAutoLogin: Boolean,
        pgsId: String?, serverAuthToken: String?, callback: ResultCallback2<Map<String, String>>
    )

    abstract fun bindPgsInfo(
        activity: Activity, userId: String?, authCode: String?, idToken: String?, isAutoLogin: Boolean,
        pgsId: String?, serverAuthToken: String?, callback: ResultCallback2<Map<String, String>>
    )

    fun hasPlayGameSession(): Boolean = !mPgsId.isNullOrEmpty()

    fun isPgsAvailable(): Boolean = hasPlayGameSession()

    fun getPgsLoginResult(): JSONObject? = pgsLoginResult

    /**
     * Keeps the result of a Play Games login for later logins of this session.
     */
    fun savePgsLoginResult(result: JSONObject) {
        pgsLoginResult = result
    }

    fun deletePgsSession() {
        mPgsId = null
        mServerAuthToken = null
        pgsLoginResult = null
    }

    fun updatePgsBindStatus(context: Context?, pgsId: String?, isBound: Boolean) {
        if (!pgsId.isNullOrEmpty()) {
            PrefsUtils.putBoolean(context, PREFS_NAME, pgsId, isBound)
        }
    }

    fun isPgsIdBound(context: Context?, pgsId: String?): Boolean =
        !pgsId.isNullOrEmpty() && PrefsUtils.getBoolean(context, PREFS_NAME, pgsId, false)

    companion object {
        private const val PREFS_NAME = "river_pgs_bind"
        private const val TWITTER_PACKAGE = "com.twitter.android"

        /** True when the Twitter app is installed on the device. */
        @JvmStatic
        fun isSupported(context: Context?): Boolean =
            context?.packageManager?.getLaunchIntentForPackage(TWITTER_PACKAGE) != null
    }
}
