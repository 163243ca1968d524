package com.lanrato.riversdk.consent

import android.app.Activity
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.listener.DialogListener
import java.lang.reflect.Proxy

/**
 * Shows the EU consent (privacy options) form of Google's User Messaging Platform when the game
 * ships that library. It is reached by reflection so the SDK does not depend on it.
 */
class EuConsentHandler {

    companion object {
        private const val TAG = "EuConsentHandler"
        private const val UMP_CLASS = "com.google.android.ump.UserMessagingPlatform"
        private const val DISMISS_LISTENER_CLASS =
            "com.google.android.ump.ConsentForm\$OnConsentFormDismissedListener"
    }

    /** True when the User Messaging Platform is on the class path. */
    fun isAvailable(): Boolean = try {
        Class.forName(UMP_CLASS)
        true
    } catch (e: ClassNotFoundException) {
        false
    }

    fun show(activity: Activity?) {
        showConsent(activity, null)
    }

    /**
     * Opens the form; listener gets onConfirm when it is dismissed without error, otherwise
     * onCancel (also when the form cannot be shown).
     */
    fun showConsent(activity: Activity?, listener: DialogListener?) {
        if (activity == null || !isAvailable()) {
            LogHelper.w(TAG, "consent form not available, activity=$activity")
            listener?.onCancel()
            return
        }
        try {
            val listenerClass = Class.forName(DISMISS_LISTENER_CLASS)
            val dismissed = Proxy.newProxyInstance(listenerClass.classLoader, arrayOf(listenerClass)) { _, method, args ->
                if (method.name == "onConsentFormDismissed") {
                    val error = args?.firstOrNull()
                    LogHelper.d(TAG, "consent form dismissed, error=$error")
                    if (error == null) listener?.onConfirm() else listener?.onCancel()
                }
                null
            }
            Class.forName(UMP_CLASS)
                .getMethod("showPrivacyOptionsForm", Activity::class.java, listenerClass)
                .invoke(null, activity, dismissed)
        } catch (e: Exception) {
            LogHelper.e(TAG, "showConsent failed: $e")
            listener?.onCancel()
        }
    }
}
