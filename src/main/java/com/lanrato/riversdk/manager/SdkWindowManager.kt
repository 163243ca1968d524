/*
 * Checks the overlay permission of the constructor context's package and, when it is missing,
 * opens the system screen to grant it from the given activity; the outcome is not reported back.
 */
package com.lanrato.riversdk.manager

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.lanrato.riversdk.common.log.LogHelper

/**
 * Handles the system overlay window permission.
 */
class SdkWindowManager(private val context: Context) {

    companion object {
        private const val TAG = "SdkWindowManager"
    }

    /**
     * Opens the overlay permission screen when the permission is not granted yet.
     */
    fun showWindow(activity: Activity) {
        if (Settings.canDrawOverlays(context)) {
            LogHelper.d(TAG, "showWindow overlay permission already granted")
            return
        }
        // The package: URI limits the settings screen to this app.
        val intent = Intent(
            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
            Uri.parse("package:" + context.packageName)
        )
        try {
            // A failure to start the screen, such as no handler for the action, is logged instead
            // of thrown.
            activity.startActivity(intent)
        } catch (e: Exception) {
            LogHelper.w(TAG, "showWindow cannot open overlay settings: ${e.message}")
        }
    }
}
