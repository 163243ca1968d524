/*
 * Shows a transparent dialog that fills the window and contains only an empty view. A tap anywhere
 * on it passes the dialog to the optional DialogTouchListener. The back key cannot dismiss it.
 */
package com.lanrato.riversdk.global.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.WindowManager
import com.lanrato.riversdk.callback3.DialogTouchListener

class TransFullScreenDialog(context: Context, callback: DialogTouchListener?) : Dialog(context) {
    init {
        val view = View(context)
        setContentView(view)
        setWindowFullScreen()
        setCancelable(false)
        view.setOnClickListener { callback?.onTouch(this) }
    }

    private fun setWindowFullScreen() {
        // Removing the decor view padding lets the MATCH_PARENT size below reach the window edges.
        window?.decorView?.setPadding(0, 0, 0, 0)
        window?.attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes?.height = WindowManager.LayoutParams.MATCH_PARENT
        window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
    }
}
