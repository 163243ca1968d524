/*
 * Shows a one-button error dialog built entirely in code: a vertical layout holds the message and
 * a button whose text defaults to the platform's OK string. Callers fill a PurchaseErrorTipParams
 * and pass it to showDialog. showDialog builds the dialog, sets the message and button text
 * through the chained setters, and shows it. A click always dismisses first, and only the
 * permission type then tries to open the store's settings screen.
 */
package com.lanrato.riversdk.core.purchase.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.lanrato.riversdk.common.log.LogHelper

/**
 * Purchase error message with one button. For [Type.GOOGLE_LACK_PERM] the button opens the
 * Play Store's app settings so its permissions can be granted; otherwise it only closes.
 */
class PurchaseErrorTipDialog(context: Context?, private val themeColor: Int, private val type: Type?) :
    Dialog(requireNotNull(context) { "PurchaseErrorTipDialog needs a context" }) {

    private val messageView = TextView(this.context)
    private val button = Button(this.context)

    init {
        // This is 16 dp in pixels; at density 2.0 it is 32 px, used on all four sides and below
        // the message.
        val padding = (16 * this.context.resources.displayMetrics.density).toInt()
        val root = LinearLayout(this.context)
        root.orientation = LinearLayout.VERTICAL
        root.gravity = Gravity.CENTER_HORIZONTAL
        root.setPadding(padding, padding, padding, padding)
        messageView.setPadding(0, 0, 0, padding)
        root.addView(messageView)
        // 0 keeps the button's default text color, and showDialog always passes 0.
        if (themeColor != 0) {
            button.setTextColor(themeColor)
        }
        button.text = this.context.getString(android.R.string.ok)
        button.setOnClickListener { onButtonClick() }
        root.addView(button)
        setContentView(root)
    }

    fun setText(text: String?): PurchaseErrorTipDialog {
        messageView.text = text
        return this
    }

    fun setButtonText(text: String?): PurchaseErrorTipDialog {
        // A null or empty text keeps the current label, which is OK by default.
        if (!text.isNullOrEmpty()) {
            button.text = text
        }
        return this
    }

    private fun onButtonClick() {
        dismiss()
        if (type == Type.GOOGLE_LACK_PERM) {
            try {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$VENDING_PACKAGE"))
                // The flag is needed because the context may not be an activity. Any failure to
                // start settings is only logged.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } catch (e: Exception) {
                LogHelper.e(TAG, "open store settings failed: $e")
            }
        }
    }

    enum class Type {
        // The store app lacks a permission it needs to purchase.
        GOOGLE_LACK_PERM
    }

    /**
     * What the dialog shows; error processors fill it in place.
     */
    class PurchaseErrorTipParams {
        @JvmField
        var message: String? = null

        @JvmField
        var type: Type? = null

        @JvmField
        var buttonText: String? = null
    }

    companion object {
        private const val TAG = "PurchaseErrorTipDialog"
        private const val VENDING_PACKAGE = "com.android.vending"

        @JvmStatic
        fun showDialog(activity: Activity?, params: PurchaseErrorTipParams) {
            // No dialog is shown for a missing or finishing activity; the message goes to the
            // warning log instead.
            if (activity == null || activity.isFinishing) {
                LogHelper.w(TAG, "showDialog without a live activity: ${params.message}")
                return
            }
            PurchaseErrorTipDialog(activity, 0, params.type)
                .setText(params.message)
                .setButtonText(params.buttonText)
                .show()
        }
    }
}
