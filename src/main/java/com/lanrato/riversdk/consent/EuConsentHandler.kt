package com.lanrato.riversdk.consent

import android.app.Activity
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.listener.DialogListener
import java.lang.reflect.Proxy

/**
 * Shows Google's UMP consent form when the UMP library is bundled with the game. The SDK is built
 * without it, so it is reached through reflection.
 */
class EuConsentHandler {

    fun isAvailable(): Boolean {
        return try {
            Class.forName(UMP_CLASS)
            true
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * Answers onConfirm() when the form closes without error, onCancel() on error or when UMP is
     * missing.
     */
    fun showConsent(activity: Activity, listener: DialogListener) {
        if (!isAvailable()) {
            LogHelper.w(TAG, "UMP not available")
            listener.onCancel()
            return
        }
        try {
            val ump = Class.forName(UMP_CLASS)
            val dismissed = Class.forName(DISMISSED_LISTENER_CLASS)
            // The listener gets a FormError, or null on success.
            val proxy = Proxy.newProxyInstance(dismissed.classLoader, arrayOf(dismissed)) { _, method, args ->
                if (method.name == "onConsentFormDismissed") {
                    val error = args?.getOrNull(0)
                    LogHelper.i(TAG, "onConsentFormDismissed error = $error")
                    if (error == null) listener.onConfirm() else listener.onCancel()
                }
                null
            }
            ump.getMethod("loadAndShowConsentFormIfRequired", Activity::class.java, dismissed)
                .invoke(null, activity, proxy)
        } catch (e: Exception) {
            LogHelper.e(TAG, "showConsent failed: $e")
            listener.onCancel()
        }
    }

    /** Shows the form with results only logged. */
    fun show(activity: Activity?) {
        if (activity == null) {
            LogHelper.w(TAG, "show without activity")
            return
        }
        showConsent(activity, object : DialogListener {
            override fun onConfirm() {
                LogHelper.i(TAG, "consent confirmed")
            }

            override fun onCancel() {
                LogHelper.i(TAG, "consent cancelled")
            }
        })
    }

    companion object {
        private const val TAG = "EuConsentHandler"
        private const val UMP_CLASS = "com.google.android.ump.UserMessagingPlatform"
        private const val DISMISSED_LISTENER_CLASS =
            "com.google.android.ump.ConsentForm\$OnConsentFormDismissedListener"
    }
}
