/*
 * Builds a message dialog whose texts, button style and listeners are collected into DialogParams
 * by chained setters. These are turned into views only when show is called. Back and outside
 * touches cannot close the dialog, so closing is left to its buttons, its optional close mark or
 * the caller.
 */
package com.lanrato.riversdk.global.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils

/**
 * Message dialog with confirm and/or cancel buttons, set up through chained setters and built
 * from [DialogParams] on show. A button with a listener leaves closing to the listener; a button
 * without one closes the dialog.
 */
class CommonDialog(private val activity: Activity) : Dialog(activity) {

    private val params = DialogParams()
    /**
     * Used only in the show log line.
     */
    private var dialogTag: String? = null

    init {
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    fun setTag(tag: String): CommonDialog {
        dialogTag = tag
        return this
    }

    fun setShowCloseBtn(show: Boolean): CommonDialog {
        params.showCloseBtn = show
        return this
    }

    fun setMessageContent(content: String): CommonDialog {
        params.messageContent = content
        return this
    }

    fun setButtonStyle(style: DialogParams.ButtonStyle): CommonDialog {
        params.buttonStyle = style
        return this
    }

    fun setConfirmContent(content: String): CommonDialog {
        params.confirmContent = content
        return this
    }

    fun setCancelContent(content: String): CommonDialog {
        params.cancelContent = content
        return this
    }

    fun setConfirmListener(listener: DialogParams.ConfirmListener?): CommonDialog {
        params.confirmListener = listener
        return this
    }

    fun setCancelListener(listener: DialogParams.CancelListener?): CommonDialog {
        params.cancelListener = listener
        return this
    }

    override fun show() {
        LogHelper.d(TAG, "show tag=$dialogTag")
        // Views are rebuilt from params on each show, so setter calls made after show take effect
        // at the next show.
        setContentView(buildContent())
        super.show()
    }

    private fun buildContent(): LinearLayout {
        // Converts 16 dp to pixels, so a density of 2.0 gives 32 px.
        val padding = (16 * activity.resources.displayMetrics.density).toInt()
        val root = LinearLayout(activity)
        root.orientation = LinearLayout.VERTICAL
        root.setPadding(padding, padding, padding, padding)

        if (params.showCloseBtn) {
            val close = TextView(activity)
            close.text = "\u00D7"
            close.textSize = 20f
            close.gravity = Gravity.END
            close.setOnClickListener {
                // Dismisses first, then calls the close listener, which may be null.
                dismiss()
                params.closeListener?.onClose()
            }
            root.addView(close)
        }

        val message = TextView(activity)
        message.text = params.messageContent
        message.gravity = Gravity.CENTER
        message.setPadding(0, padding, 0, padding)
        root.addView(message)

        val buttons = LinearLayout(activity)
        buttons.orientation = LinearLayout.HORIZONTAL
        buttons.gravity = Gravity.CENTER
        // ONLY_CONFIRM drops the cancel button and ONLY_CANCEL drops the confirm button. Any other
        // style shows both, with cancel first.
        if (params.buttonStyle != DialogParams.ButtonStyle.ONLY_CONFIRM) {
            // An empty cancel text falls back to the platform's Cancel string.
            val text = params.cancelContent.ifEmpty { activity.getString(android.R.string.cancel) }
            buttons.addView(buildButton(text) {
                // onCancel returns Unit and never null, so the elvis operator dismisses only when
                // no listener is set.
                params.cancelListener?.onCancel() ?: dismiss()
            })
        }
        if (params.buttonStyle != DialogParams.ButtonStyle.ONLY_CANCEL) {
            val text = params.confirmContent.ifEmpty {
                // When no confirm text was set, the text is looked up by resource name.
                ResourceUtils.getString(activity, "g1_sdk_dialog_confirm_btn_text")
            }
            buttons.addView(buildButton(text) {
                params.confirmListener?.onConfirm() ?: dismiss()
            })
        }
        root.addView(buttons)
        return root
    }

    private fun buildButton(text: String, onClick: () -> Unit): Button {
        val button = Button(activity)
        button.text = text
        // Zero width with weight 1 makes the buttons split the row evenly.
        button.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
        button.setOnClickListener { onClick() }
        return button
    }

    companion object {
        private const val TAG = "CommonDialog"
    }
}
