package com.lanrato.riversdk.utils

import android.content.Context
import android.provider.Settings

/**
 * Device identifiers.
 */
object DeviceInfoUtils {

    /** The device's ANDROID_ID, empty when unknown. */
    @JvmStatic
    fun getDeviceId(context: Context?): String {
        context ?: return ""
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    }
}
