/*
 * Singleton that registers one receiver on the application context for locale changes; on each
 * change it reads the new default Locale and stores it in SDKInformation as a language-country
 * tag.
 */
package com.lanrato.riversdk.locale

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.SDKInformation
import java.util.Locale

/**
 * Keeps the system language in SDKInformation up to date when the player changes it.
 */
class LocaleManager private constructor() {

    @Volatile
    private var registered = false

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val locale = Locale.getDefault()
            // Locale.KOREA gives "ko-KR".
            val tag = "${locale.language}-${locale.country}"
            LogHelper.i(TAG, "system language changed to $tag")
            SDKInformation.getInstance().setLanguage(tag)
        }
    }

    /** Registers for locale changes once. */
    fun init(context: Context) {
        // Later calls return here, so calling init a second time does not register the receiver
        // twice.
        if (registered) {
            return
        }
        registered = true
        // The application context keeps the receiver from being bound to any one Activity's
        // lifetime.
        context.applicationContext.registerReceiver(receiver, IntentFilter(Intent.ACTION_LOCALE_CHANGED))
    }

    companion object {
        private const val TAG = "LocaleManager"
        private val INSTANCE = LocaleManager()

        @JvmStatic
        fun getInstance(): LocaleManager = INSTANCE
    }
}
