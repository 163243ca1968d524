package com.lanrato.riversdk.locale

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.Window
import android.view.WindowManager

/**
 * Status bar handling for the SDK's full-screen views.
 */
object StatusBarHelper {

    /**
     * Lets the window draw under a transparent status bar.
     */
    @JvmStatic
    fun setupWindow(window: Window?) {
        window ?: return
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
    }

    /**
     * Gives the status bar the background color of the view.
     */
    @JvmStatic
    fun setStatusBarColor(activity: Activity?, view: View) {
        val window = activity?.window ?: return
        val color = (view.background as? android.graphics.drawable.ColorDrawable)?.color ?: return
        window.statusBarColor = color
    }

    /**
     * Keeps the view's content out from under the status bar.
     */
    @JvmStatic
    fun adjustView(activity: Activity?, view: View) {
        activity ?: return
        view.fitsSystemWindows = true
        view.requestApplyInsets()
    }
}
