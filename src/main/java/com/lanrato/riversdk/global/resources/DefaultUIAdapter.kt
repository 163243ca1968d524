/*
 * Default UI adapter that names the theme color resource, swaps in GlobalDialog as the callback
 * handler, and implements the privacy notice. The notice is a CustomDialog built from four parts.
 * Its title and second button text come from string resources. Its body and first button text come
 * from the caller. Its first button opens the given link after public parameters are added to it.
 */
package com.lanrato.riversdk.global.resources

import android.app.Activity
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.customdialog.CustomDialog
import com.lanrato.riversdk.core.customdialog.model.BtnParams
import com.lanrato.riversdk.core.customdialog.model.ContentParams
import com.lanrato.riversdk.core.customdialog.model.DialogParams
import com.lanrato.riversdk.core.customdialog.model.TitleParams
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.dialog.Dialogs
import com.lanrato.riversdk.global.dialog.GlobalDialog
import com.lanrato.riversdk.urlparams.WebViewLauncher

open class DefaultUIAdapter : UIAdapter() {
    override val themeColorName: String
        get() = "g1_sdk_theme_color"

    override fun createCallbackHandler(): Dialogs = GlobalDialog()

    override fun showPrivacyNotice(activity: Activity, msg: String, btnText: String, link: String) {
        val titleParams = TitleParams().setText(
            ResourceUtils.getString(activity, "g1_sdk_dialog_notice")
        )
        val contentParams = ContentParams().setText(msg)
        // The openWebview action ties this button to the link. The handler set below opens the
        // external browser when useBrowser is true and the in-app web page otherwise.
        val confirmBtnParams = BtnParams()
            .setText(btnText)
            .setLink(WebViewLauncher.addPublicParams(link))
            .setAction("openWebview")
        val cancelBtnParams = BtnParams().setText(
            ResourceUtils.getString(activity, "g1_sdk_dialog_confirm_btn_text")
        )
        val dialogParams = DialogParams()
            .setTitleParams(titleParams)
            .setContentParams(contentParams)
            .setConfirmBtnParams(confirmBtnParams)
            .setCancelBtnParams(cancelBtnParams)
        CustomDialog(activity, dialogParams)
            .setOpenLinkAction { activity, url, useBrowser ->
                if (useBrowser) {
                    WebViewUtil.openBrowser(activity, url)
                } else {
                    WebViewLauncher
                        .openUrlWithExtras(activity, url, null)
                }
            }
            .show()
    }
}
