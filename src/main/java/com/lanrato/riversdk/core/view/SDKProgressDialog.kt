package com.lanrato.riversdk.core.view

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ProgressBar
import com.lanrato.riversdk.utils.TimeUtils

/**
 * Spinning progress dialog that the user cannot cancel.
 */
class SDKProgressDialog(private val activity: Activity) : BaseDialog(activity) {

    init {
        setCancelable(false)
        val progressBar = ProgressBar(activity)
        if (themeColor != 0) {
            progressBar.indeterminateTintList = ColorStateList.valueOf(themeColor)
        }
        setContentView(progressBar)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setBackgroundAlpha(0.4f)
    }

    fun showDialog() {
        if (!TimeUtils.isActivityValid(activity)) return
        show()
    }

    fun hideDialog() {
        if (isShowing) {
            dismiss()
        }
    }

    companion object {
        // Tint of the spinner, 0 for the system default.
        private var themeColor: Int = 0

        @JvmStatic
        fun setThemeColor(color: Int) {
            themeColor = color
        }
    }
}
