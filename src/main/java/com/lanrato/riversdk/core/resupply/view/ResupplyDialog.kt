/*
 * Collects its settings through chained setters, each returning the same instance, and reads them
 * only when show() builds a platform AlertDialog, so every setter call must come before show(). A
 * button tap calls the matching listener method, if one is set, and the dialog closes.
 */
package com.lanrato.riversdk.core.resupply.view

import android.app.Activity
import android.app.AlertDialog
import com.lanrato.riversdk.listener.DialogListener

/**
 * Tells the user about a purchase being resupplied, with confirm and cancel buttons.
 */
class ResupplyDialog(private val activity: Activity?) {

    /**
     * Until a setter runs, back and outside taps may close the dialog, and no resource ids or
     * listener are set.
     */
    private var cancelable = true
    private var contentResId = 0
    private var confirmTextResId = 0
    private var cancelTextResId = 0
    private var listener: DialogListener? = null

    fun setCanceled(cancelable: Boolean): ResupplyDialog {
        this.cancelable = cancelable
        return this
    }

    fun setContent(contentResId: Int): ResupplyDialog {
        this.contentResId = contentResId
        return this
    }

    /**
     * Both button labels and their listener are set together; with a null listener the buttons
     * only close the dialog.
     */
    fun setClickListener(confirmTextResId: Int, cancelTextResId: Int, listener: DialogListener?): ResupplyDialog {
        this.confirmTextResId = confirmTextResId
        this.cancelTextResId = cancelTextResId
        this.listener = listener
        return this
    }

    /** Shows nothing when the activity is null or finishing. */
    fun show() {
        val act = activity ?: return
        if (act.isFinishing) {
            return
        }
        AlertDialog.Builder(act)
            .setMessage(contentResId)
            .setCancelable(cancelable)
            .setPositiveButton(confirmTextResId) { _, _ -> listener?.onConfirm() }
            .setNegativeButton(cancelTextResId) { _, _ -> listener?.onCancel() }
            .show()
    }
}
