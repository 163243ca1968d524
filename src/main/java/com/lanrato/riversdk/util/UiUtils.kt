package com.lanrato.riversdk.util

import android.app.Dialog
import com.lanrato.riversdk.common.log.LogHelper

/** Small helpers for views and dialogs. */
object UiUtils {
    private const val TAG = "UiUtils"

    /** Dismisses a showing dialog; a window that is already gone is only logged. */
    @JvmStatic
    fun dismissSafely(dialog: Dialog?) {
        try {
            if (dialog != null && dialog.isShowing) {
                dialog.dismiss()
            }
        } catch (e: IllegalArgumentException) {
            LogHelper.w(TAG, "dismiss failed: ${e.message}")
        }
    }
}
