package com.lanrato.riversdk.core.review.view

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.score.view.DialogParams

/**
 * Asks the user to rate the game; "go now" opens the game's store page.
 */
class GameReviewDialog(private val activity: Activity?, private val params: DialogParams?) {

    fun show() {
        // A null or finishing activity shows nothing.
        val act = activity ?: return
        if (act.isFinishing) {
            return
        }
        // With no params or showInfo, the title and message stay empty and the buttons fall back
        // to the platform OK and Cancel labels.
        val info = params?.showInfo
        AlertDialog.Builder(act)
            .setTitle(info?.rate_game)
            .setMessage(info?.leave_review)
            .setPositiveButton(info?.go_now ?: act.getString(android.R.string.ok)) { _, _ -> openStore(act) }
            .setNegativeButton(info?.maybe_later ?: act.getString(android.R.string.cancel), null)
            .show()
    }

    private fun openStore(act: Activity) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + act.packageName))
        try {
            act.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            LogHelper.w(TAG, "no store app: ${e.message}")
        }
    }

    companion object {
        private const val TAG = "GameReviewDialog"
    }
}
