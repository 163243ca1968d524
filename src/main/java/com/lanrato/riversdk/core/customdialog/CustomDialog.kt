/*
 * Builds a non-cancelable dialog in code from DialogParams: an optional title, an optional message
 * and a row with the cancel button before the confirm one. The layout is built once in the
 * constructor, so later changes to the params are not shown. A click dismisses first, then hands
 * any non-empty link to the action from setOpenLinkAction, which is read at click time.
 */
package com.lanrato.riversdk.core.customdialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.customdialog.model.BtnParams
import com.lanrato.riversdk.core.customdialog.model.DialogParams

/**
 * Dialog built in code from [DialogParams]: a title, a message and up to two buttons. A button
 * with a link hands it to the open-link action; every button closes the dialog.
 */
class CustomDialog(activity: Activity?, private val params: DialogParams?) :
    Dialog(requireNotNull(activity) { "CustomDialog needs an activity" }) {

    // The superclass call has already rejected a null activity, so this cannot fail.
    private val ownerActivity: Activity = activity!!
    private var openLinkAction: ((Activity, String, Boolean) -> Unit)? = null
    private var dialogTag: String? = null

    init {
        setCancelable(false)
        setContentView(buildContent())
    }

    /**
     * Called with the activity, the link and whether it should open in the browser.
     */
    fun setOpenLinkAction(action: (Activity, String, Boolean) -> Unit): CustomDialog {
        openLinkAction = action
        return this
    }

    fun setTag(tag: String): CustomDialog {
        dialogTag = tag
        return this
    }

    override fun show() {
        LogHelper.d(TAG, "show tag=$dialogTag")
        super.show()
    }

    private fun buildContent(): LinearLayout {
        val context = ownerActivity
        // 16dp of padding in pixels, e.g. 32 at density 2.0.
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setPadding(padding, padding, padding, padding)

        // An empty title adds no view, while the message below is added for any non-null text,
        // empty included.
        params?.titleParams?.text?.takeIf { it.isNotEmpty() }?.let {
            val title = TextView(context)
            title.text = it
            title.textSize = 18f
            title.gravity = Gravity.CENTER
            root.addView(title)
        }
        params?.contentParams?.text?.let {
            val content = TextView(context)
            content.text = it
            content.setPadding(0, padding, 0, padding)
            root.addView(content)
        }

        val buttons = LinearLayout(context)
        buttons.orientation = LinearLayout.HORIZONTAL
        buttons.gravity = Gravity.CENTER
        // Cancel is added before confirm, so it comes first in the row; with neither button the
        // row stays empty.
        params?.cancelBtnParams?.let { buttons.addView(buildButton(it)) }
        params?.confirmBtnParams?.let { buttons.addView(buildButton(it)) }
        root.addView(buttons)
        return root
    }

    private fun buildButton(btnParams: BtnParams): Button {
        val button = Button(ownerActivity)
        button.text = btnParams.text
        // Width 0 with weight 1 makes the buttons share the row equally.
        button.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
        button.setOnClickListener { onButtonClick(btnParams) }
        return button
    }

    private fun onButtonClick(btnParams: BtnParams) {
        // The dialog closes even when there is no link or no action set.
        dismiss()
        val link = btnParams.link
        if (!link.isNullOrEmpty()) {
            // The flag is true only for the action openBrowser; a null or any other action gives
            // false.
            openLinkAction?.invoke(ownerActivity, link, ACTION_OPEN_BROWSER == btnParams.action)
        }
    }

    companion object {
        private const val TAG = "CustomDialog"
        private const val ACTION_OPEN_BROWSER = "openBrowser"
    }
}
