package com.lanrato.riversdk.core.view

import android.app.Dialog
import android.content.Context
import android.view.ViewGroup
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Base of the SDK dialogs. Subclasses inflate and set their own content view.
 */
open class BaseDialog @JvmOverloads constructor(context: Context, themeResId: Int = 0) :
    Dialog(context, themeResId) {

    // Name of the dialog, set by subclasses.
    var tag: String? = null

    // How much the screen behind the dialog is dimmed, from 0 (none) to 1 (black).
    fun setBackgroundAlpha(alpha: Float) {
        window?.setDimAmount(alpha)
    }

    // Fills the screen and hides the status and navigation bars.
    fun fullScreen() {
        val window = window ?: return
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        controller.hide(WindowInsetsCompat.Type.systemBars())
    }
}
