/*
 * Shows a non-cancelable notice dialog with the given message on the activity's UI thread. OK goes
 * to onConfirm, Cancel goes to onCancel.
 */
package com.lanrato.riversdk.resupply3

import android.app.Activity
import android.app.AlertDialog
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.listener.DialogListener

/**
 * The two resupply dialogs: confirm a resupply, and offer customer service after a failed one.
 */
object DialogUtils {

    @JvmStatic
    fun showConfirmDialog(activity: Activity?, listener: DialogListener) {
        // The two dialogs differ only in the message resource name.
        show(activity, "r1_resupply_confirm_msg", listener)
    }

    @JvmStatic
    fun showContactServiceDialog(activity: Activity?, listener: DialogListener) {
        show(activity, "r1_resupply_contact_msg", listener)
    }

    private fun show(activity: Activity?, messageName: String, listener: DialogListener) {
        // A missing or finishing activity is reported through onError at once, on the calling
        // thread, and no dialog is shown.
        if (activity == null || activity.isFinishing) {
            listener.onError(IllegalStateException("no activity for the resupply dialog"))
            return
        }
        activity.runOnUiThread {
            try {
                AlertDialog.Builder(activity)
                    .setTitle(ResourceUtils.getString(activity, "g1_sdk_dialog_notice"))
                    .setMessage(ResourceUtils.getString(activity, messageName))
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok) { _, _ -> listener.onConfirm() }
                    .setNegativeButton(android.R.string.cancel) { _, _ -> listener.onCancel() }
                    .show()
            } catch (e: Exception) {
                // Any exception while building or showing the dialog goes to onError, on the UI
                // thread.
                listener.onError(e)
            }
        }
    }
}
