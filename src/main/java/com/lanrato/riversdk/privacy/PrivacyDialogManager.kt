package com.lanrato.riversdk.privacy

import android.app.Activity
import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.customdialog.CustomDialog
import com.lanrato.riversdk.core.customdialog.model.BtnParams
import com.lanrato.riversdk.core.customdialog.model.ContentParams
import com.lanrato.riversdk.core.customdialog.model.DialogParams
import com.lanrato.riversdk.core.customdialog.model.TitleParams
import com.lanrato.riversdk.utils.PrefsUtils
import com.lanrato.riversdk.web.BrowserListener

/**
 * Shows the custom privacy dialog once, when the server's custom dialog rule turns it on.
 * Confirming it is remembered, so it is not shown again.
 */
class PrivacyDialogManager private constructor() {

    private var browserListener: BrowserListener? = null

    fun setBrowserListener(listener: BrowserListener?) {
        browserListener = listener
    }

    fun show(activity: Activity?) {
        if (activity == null || activity.isFinishing) {
            LogHelper.w(TAG, "show without a live activity")
            return
        }
        val confirmBtn = BtnParams().setText(ResourceUtils.getString(activity, "g1_sdk_dialog_confirm_btn_text"))
        val dialogParams = DialogParams()
            .setTitleParams(TitleParams().setText(ResourceUtils.getString(activity, "g1_sdk_dialog_notice")))
            .setContentParams(ContentParams().setText(ResourceUtils.getString(activity, "g1_sdk_privacy_dialog_content")))
            .setConfirmBtnParams(confirmBtn)
        val dialog = CustomDialog(activity, dialogParams)
            .setOpenLinkAction { current, url, useBrowser ->
                if (useBrowser) {
                    browserListener?.openBrowser(current, url, false, true)
                } else {
                    browserListener?.openWebview(current, url, false, true, null)
                }
            }
            .setTag("privacy_custom_dialog")
        // Any way the dialog closes counts as confirmed, as it has no other button.
        dialog.setOnDismissListener {
            PrefsUtils.putBoolean(activity, PREFS_NAME, KEY_CONFIRMED, true)
        }
        dialog.show()
    }

    /**
     * Called when the user skips the step after login; the dialog follows if it is still due.
     */
    fun onSkip(activity: Activity?) {
        if (shouldShow(activity)) {
            show(activity)
        }
    }

    companion object {
        private const val TAG = "PrivacyDialogManager"
        private const val PREFS_NAME = "river_privacy_dialog"
        private const val KEY_RULE = "custom_dialog_rule"
        private const val KEY_CONFIRMED = "custom_dialog_confirmed"

        // Rule value that turns the custom dialog on.
        private const val RULE_SHOW = 1

        private val sharedInstance by lazy { PrivacyDialogManager() }

        @JvmStatic
        fun getInstance(): PrivacyDialogManager = sharedInstance

        @JvmStatic
        fun setCustomDialogRule(context: Context?, rule: Int) {
            PrefsUtils.putInt(context, PREFS_NAME, KEY_RULE, rule)
        }

        @JvmStatic
        fun shouldShow(context: Context?): Boolean {
            if (context == null) {
                return false
            }
            return PrefsUtils.getInt(context, PREFS_NAME, KEY_RULE, 0) == RULE_SHOW &&
                !PrefsUtils.getBoolean(context, PREFS_NAME, KEY_CONFIRMED, false)
        }
    }
}
