package com.lanrato.riversdk.locale

import android.app.AlertDialog
import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.executor.TaskExecutor
import com.lanrato.riversdk.utils.TimeUtils

/**
 * Asks the player to update the game; the button opens the update URL in the browser.
 */
object UpdateDialog {
    private const val TAG = "UpdateDialog"

    /** Shows the dialog on the main thread over the current Activity; without one nothing is shown. */
    @JvmStatic
    fun show(context: Context, url: String, message: String, title: String, buttonText: String) {
        TaskExecutor.getInstance().runOnMainThread {
            val activity = RiverSDKApplicationProxy.getCurrentActivity()
            if (!TimeUtils.isActivityValid(activity)) {
                LogHelper.w(TAG, "no activity to show the update dialog, context=$context")
                return@runOnMainThread
            }
            AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(buttonText) { _, _ -> WebViewUtil.openBrowser(activity, url) }
                .show()
        }
    }
}
