package com.lanrato.riversdk.global.dialog

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import com.lanrato.riversdk.c2.a_2
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.dialog.CommonDialogManager
import com.lanrato.riversdk.core.dialog.DefaultDialog
import com.lanrato.riversdk.core.firebase.view.NoticePermissionDialog
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.global.login.manager.c
import com.lanrato.riversdk.global.login.view.RefusePrivacyDialog
import com.lanrato.riversdk.global.view.GlobalNoticePermDialog
import com.lanrato.riversdk.r1.f.f

class GlobalDialog : DefaultDialog() {
    override fun showAgeClassificationDialog(
        activity: Activity?,
        confirmListener: ((RadioGroup) -> Unit)?
    ) {
        val builder = a_2(activity)
        val dialogView: View = LayoutInflater.from(activity)
            .inflate(ResourceUtils.getLayoutId(activity, "g1_sdk_age_classification_dialog_layout"), null)
        val rgAge = dialogView.findViewById<RadioGroup>(ResourceUtils.getResourceId(activity, "rg_age"))
        builder.a(dialogView)
        // The radio group is handed over so the listener reads the chosen age itself. In every
        // handler the listener runs before builder.b(), and a null listener skips straight to it.
        builder.b(ResourceUtils.getStringId(activity, "g1_sdk_dialog_confirm_btn_text")) {
            confirmListener?.invoke(rgAge)
            builder.b()
        }
        builder.f()
    }

    override fun showBetweenAgeDialog(
        activity: Activity?,
        confirmListener: CommonDialogManager.IConfirmListener?,
        cancelListener: CommonDialogManager.ICancelListener?
    ) {
        val builder = a_2(activity)
        val dialogView: View = LayoutInflater.from(activity)
            .inflate(ResourceUtils.getLayoutId(activity, "r1_sdk_tip_dialog_content_layout"), null)
        val tvTitle = dialogView.findViewById<TextView>(ResourceUtils.getResourceId(activity, "tv_title"))
        val tvMessage = dialogView.findViewById<TextView>(ResourceUtils.getResourceId(activity, "tv_message"))
        tvTitle.text = ResourceUtils.getString(activity, "g1_sdk_dialog_notice")
        tvMessage.text = ResourceUtils.getString(activity, "g1_sdk_with_parents_agreement")
        builder.a(dialogView)
        builder.b(ResourceUtils.getStringId(activity, "g1_sdk_yes")) {
            confirmListener?.onConfirm()
            builder.b()
        }
        // Yes and no each run only their own listener.
        builder.a(ResourceUtils.getStringId(activity, "g1_sdk_no")) {
            cancelListener?.onCancel()
            builder.b()
        }
        builder.f()
    }

    override fun showPermissionDialog(activity: Activity?) {
        val builder = NoticePermissionDialog.b()
        builder.b = ResourceUtils.getString(activity, "g1_sdk_notice_permission_dialog_title")
        builder.a = ResourceUtils.getString(activity, "g1_sdk_notice_permission_dialog_content")
        builder.d = ResourceUtils.getString(activity, "g1_sdk_notice_permission_dialog_btn_text")
        val noticeDialog: BaseDialog =
            GlobalNoticePermDialog(
                activity,
                builder
            )
        // g is assigned after the dialog is constructed but before show().
        builder.g = object : NoticePermissionDialog.a {
            override fun a() {
                // 跳转到应用的通知设置页
                val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                // With a null activity the package extra is null and startActivity is skipped, so
                // the button does nothing.
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity?.packageName)
                activity?.startActivity(intent)
            }
        }
        noticeDialog.show()
    }

    override fun showRefusePrivacyDialog(
        activity: Activity?,
        content: String?,
        clickListener: f?
    ) {
        val refusePrivacyDialog =
            RefusePrivacyDialog(activity, content, object : f {
                override fun a() {
                    clickListener?.a()
                }
            })
        refusePrivacyDialog.show()
    }

    override fun showUnderAgeDialog(
        activity: Activity?,
        confirmListener: CommonDialogManager.IConfirmListener?
    ) {
        val builder = a_2(activity)
        // This dialog offers only a confirm button, so the user has no cancel path.
        builder.d(ResourceUtils.getStringId(activity, "g1_sdk_dialog_notice"))
        builder.c(ResourceUtils.getStringId(activity, "g1_sdk_cant_continue_game"))
        builder.b(ResourceUtils.getStringId(activity, "g1_sdk_dialog_confirm_btn_text")) {
            confirmListener?.onConfirm()
            builder.b()
        }
        builder.f()
    }

    override fun showWriteUserInfoDialog(activity: Activity?) {
        val builder = a_2(activity)
        // Unlike the other dialogs, this one passes resolved strings rather than resource ids to
        // the builder.
        builder.b(ResourceUtils.getString(activity, "g1_sdk_tip"))
        builder.a(ResourceUtils.getString(activity, "g1_sdk_require_write_info_text"))
        builder.b(ResourceUtils.getString(activity, "g1_sdk_write")) {
            c.openWriteUserInfoPage(activity)
            builder.b()
        }
        builder.f()
    }
}
