package com.lanrato.riversdk.locale

import android.content.Context
import androidx.core.app.NotificationManagerCompat

object NotificationUtils {

    /** Whether the user allows this app to show notifications. */
    @JvmStatic
    fun isPushSettingEnabled(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()
}
