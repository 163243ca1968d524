package com.lanrato.riversdk.core.firebase.api

import android.app.Activity
import android.content.Context
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.lanrato.riversdk.callback.TokenCallback
import com.lanrato.riversdk.common.log.LogHelper

/** The SDK's one entry to Firebase: remote config, the push token and consent mode. */
class FirebaseWrapper private constructor() {

    /**
     * Fetches and activates remote config, then hands it to [callback]. A failed fetch still calls
     * back, so the activated (or default) values are applied either way.
     */
    fun initAndUpdateRemoteConfigCallback(activity: Activity, callback: (FirebaseRemoteConfig) -> Unit) {
        LogHelper.d(TAG, "initAndUpdateRemoteConfigCallback activity=$activity")
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        remoteConfig.fetchAndActivate().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                LogHelper.i(TAG, "remote config fetched, activated=${task.result}")
            } else {
                LogHelper.w(TAG, "remote config fetch failed: ${task.exception?.message}")
            }
            callback(remoteConfig)
        }
    }

    /** Asks Firebase Messaging for this install's push token. */
    fun getInstanceId(context: Context, callback: TokenCallback<String>) {
        LogHelper.d(TAG, "getInstanceId context=$context")
        val messaging = try {
            FirebaseMessaging.getInstance()
        } catch (e: IllegalStateException) {
            // No default FirebaseApp in this process: the game did not set Firebase up.
            callback.onFailed(CODE_TOKEN_FAILED, "Firebase unavailable: ${e.message}")
            return
        }
        messaging.token.addOnCompleteListener { task ->
            val token = if (task.isSuccessful) task.result else null
            if (token.isNullOrEmpty()) {
                callback.onFailed(CODE_TOKEN_FAILED, task.exception?.message ?: "empty token")
            } else {
                callback.onSuccess(token)
            }
        }
    }

    /**
     * Records the user's consent-mode answer. The Firebase Analytics library is not part of this
     * build, so the value is only logged here.
     */
    fun setFirebaseConsentMode(context: Context?, consentMode: String) {
        LogHelper.i(TAG, "setFirebaseConsentMode consentMode=$consentMode context=$context")
    }

    companion object {
        private const val TAG = "FirebaseWrapper"
        private const val CODE_TOKEN_FAILED = -1

        private val instance = FirebaseWrapper()

        @JvmStatic
        fun getInstance(): FirebaseWrapper = instance
    }
}
