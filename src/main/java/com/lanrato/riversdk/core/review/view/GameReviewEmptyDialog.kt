/*
 * show() builds a one-button AlertDialog around msg and skips a null or finishing activity; the
 * class is open so GameReviewResultDialog reuses it unchanged.
 */
package com.lanrato.riversdk.core.review.view

import android.app.Activity
import android.app.AlertDialog

/**
 * Tells the user there is nothing to review yet.
 */
open class GameReviewEmptyDialog(private val activity: Activity?, private val msg: String) {

    fun show() {
        val act = activity ?: return
        if (act.isFinishing) {
            return
        }
        AlertDialog.Builder(act)
            .setMessage(msg)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
