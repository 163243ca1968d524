/*
 * Supplies the SDK's overrides of DefaultDialogs, each built from layouts and strings that
 * ResourceUtils finds by resource name. Four of them use AlertDialogBuilder and wire each button
 * to a lambda that calls the given listener. The notice permission dialog instead fills a
 * NoticePermissionDialog.Params object and hands it to GlobalNoticePermDialog. The refuse privacy
 * dialog wraps RefusePrivacyDialog. Every listener is nullable and called with ?., so passing none
 * leaves only the builder's own button behaviour. Only showContentDialog and
 * showWriteUserInfoDialog return early on a null activity; the rest pass it on unchecked.
 */
package com.lanrato.riversdk.global.dialog

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import com.lanrato.riversdk.alert.AlertDialogBuilder
import com.lanrato.riversdk.bind.GlobalLoginManager
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.firebase.view.NoticePermissionDialog
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.dialog.DefaultDialogs
import com.lanrato.riversdk.dialog.DialogFacade
import com.lanrato.riversdk.global.firebase.GlobalNoticePermDialog
import com.lanrato.riversdk.global.login.view.dialog.RefusePrivacyDialog
import com.lanrato.riversdk.listener.DialogListener

/**
 * The SDK's own dialogs behind DialogFacade: age check, refuse privacy, notice permission and
 * write user info. Each button closes its dialog after running its listener.
 */
class GlobalDialog : DefaultDialogs() {
    // The age classification dialog
    override fun showRadioDialog(
        activity: Activity?,
        confirmListener: ((RadioGroup) -> Unit)?
    ) {
        val builder = AlertDialogBuilder(activity)
        // Inflated with a null parent, so the view is attached only through setView.
        val dialogView: View = LayoutInflater.from(activity)
            .inflate(ResourceUtils.getLayoutId(activity, "g1_sdk_age_classification_dialog_layout"), null)
        // Found by name in the inflated view, so the layout must contain an id called rg_age.
        val rgAge = dialogView.findViewById<RadioGroup>(ResourceUtils.getResourceId(activity, "rg_age"))
        builder.setView(dialogView)
        // The radio group is handed over so the listener reads the chosen age itself. In every
        // handler the listener runs before the dialog closes.
        builder.setPositiveButton(ResourceUtils.getString(activity, "g1_sdk_dialog_confirm_btn_text")) {
            confirmListener?.invoke(rgAge)
        }
        builder.show()
    }

    // The parent agreement dialog of the age check
    override fun showConfirmCancelDialog(
        activity: Activity?,
        confirmListener: DialogFacade.ConfirmListener?,
        cancelListener: DialogFacade.CancelListener?
    ) {
        val builder = AlertDialogBuilder(activity)
        val dialogView: View = LayoutInflater.from(activity)
            .inflate(ResourceUtils.getLayoutId(activity, "r1_sdk_tip_dialog_content_layout"), null)
        // Both TextViews are looked up in the tip layout and filled in before the view is set on
        // the builder.
        val tvTitle = dialogView.findViewById<TextView>(ResourceUtils.getResourceId(activity, "tv_title"))
        val tvMessage = dialogView.findViewById<TextView>(ResourceUtils.getResourceId(activity, "tv_message"))
        tvTitle.text = ResourceUtils.getString(activity, "g1_sdk_dialog_notice")
        tvMessage.text = ResourceUtils.getString(activity, "g1_sdk_with_parents_agreement")
        builder.setView(dialogView)
        builder.setPositiveButton(ResourceUtils.getString(activity, "g1_sdk_yes")) {
            confirmListener?.onConfirm()
        }
        // This is the only dialog here with a negative button, and it maps to cancelListener.
        builder.setNegativeButton(ResourceUtils.getString(activity, "g1_sdk_no")) {
            cancelListener?.onCancel()
        }
        builder.show()
    }

    override fun showPermissionDialog(activity: Activity?) {
        // Title, content and button text are all read from resources before the Params object is
        // passed to the dialog constructor.
        val builder = NoticePermissionDialog.Params()
        builder.title = ResourceUtils.getString(activity, "g1_sdk_notice_permission_dialog_title")
        builder.content = ResourceUtils.getString(activity, "g1_sdk_notice_permission_dialog_content")
        builder.btnText = ResourceUtils.getString(activity, "g1_sdk_notice_permission_dialog_btn_text")
        val noticeDialog: BaseDialog =
            GlobalNoticePermDialog(
                activity,
                builder
            )
        // The listener is assigned after the dialog is constructed but before show().
        builder.listener = object : NoticePermissionDialog.CommitListener {
            override fun onCommit() {
                // 跳转到应用的通知设置页
                val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity?.packageName)
                // With a null activity, both the package name and the start are skipped, so the
                // tap opens nothing.
                activity?.startActivity(intent)
            }
        }
        noticeDialog.show()
    }

    // The refuse privacy dialog
    override fun showContentDialog(
        activity: Activity?,
        content: String?,
        clickListener: DialogListener?
    ) {
        // Returns early, so without an activity no dialog is created and nothing is shown.
        activity ?: return
        val refusePrivacyDialog =
            RefusePrivacyDialog(activity, content, clickListener)
        refusePrivacyDialog.show()
    }

    // The under-age dialog of the age check
    override fun showConfirmDialog(
        activity: Activity?,
        confirmListener: DialogFacade.ConfirmListener?
    ) {
        val builder = AlertDialogBuilder(activity)
        // Uses a plain title and message instead of a custom layout, with a single confirm button.
        builder.setTitle(ResourceUtils.getString(activity, "g1_sdk_dialog_notice"))
        builder.setMessage(ResourceUtils.getString(activity, "g1_sdk_cant_continue_game"))
        builder.setPositiveButton(ResourceUtils.getString(activity, "g1_sdk_dialog_confirm_btn_text")) {
            confirmListener?.onConfirm()
        }
        builder.show()
    }

    override fun showWriteUserInfoDialog(activity: Activity?) {
        // After this check activity is non-null, and the button lambda below relies on that when
        // it opens the page.
        activity ?: return
        val builder = AlertDialogBuilder(activity)
        builder.setTitle(ResourceUtils.getString(activity, "g1_sdk_tip"))
        builder.setMessage(ResourceUtils.getString(activity, "g1_sdk_require_write_info_text"))
        builder.setPositiveButton(ResourceUtils.getString(activity, "g1_sdk_write")) {
            // The button opens the write user info page with the same activity that built the
            // dialog.
            GlobalLoginManager.openWriteUserInfoPage(activity)
        }
        builder.show()
    }
}
