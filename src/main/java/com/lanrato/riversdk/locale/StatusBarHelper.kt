package com.lanrato.riversdk.locale

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View

/**
 * Status bar styling for SDK screens.
 */
object StatusBarHelper {

    /**
     * Gives the status bar the background colour of view (black when it has no plain colour).
     */
    @JvmStatic
    fun setStatusBarColor(activity: Activity?, view: View) {
        val window = activity?.window ?: return
        window.statusBarColor = (view.background as? ColorDrawable)?.color ?: Color.BLACK
    }
}
