/*
 * The constructor builds the whole dialog once: back and outside taps are ignored, and a bare
 * ProgressBar on a transparent window is its only content. Callers pair showDialog and hideDialog,
 * each of which does nothing when the dialog is already in the wanted state.
 */
package com.lanrato.riversdk.core.view

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ProgressBar

/**
 * Undismissable spinner shown while the SDK waits for work to finish.
 */
class SDKProgressDialog(private val activity: Activity) : BaseDialog(activity) {

    init {
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        val progressBar = ProgressBar(activity)
        // themeColor is read here, so setThemeColor affects only dialogs constructed after it is
        // called.
        if (themeColor != 0) {
            progressBar.indeterminateTintList = ColorStateList.valueOf(themeColor)
        }
        setContentView(progressBar)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun showDialog() {
        if (!activity.isFinishing && !isShowing) {
            show()
        }
    }

    fun hideDialog() {
        if (isShowing) {
            dismiss()
        }
    }

    companion object {
        // Spinner colour; 0 keeps the platform colour.
        private var themeColor = 0

        @JvmStatic
        fun setThemeColor(color: Int) {
            themeColor = color
        }
    }
}
