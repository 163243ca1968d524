/*
 * Supplies the built-in dialog behaviour that CommonDialogManager uses until another delegate is
 * set. Most methods build the matching dialog view from their arguments and show it at once. The
 * age, under-age, between-age and refuse-privacy methods do nothing, and the permission and
 * user-info methods fall back to the ICommonDialog default bodies. The class is open, so a
 * subclass can override just the dialogs it needs to change.
 */
package com.lanrato.riversdk.core.dialog

import android.app.Activity
import android.content.Context
import android.widget.RadioGroup
import com.lanrato.riversdk.c2.a_2
import com.lanrato.riversdk.core.customdialog.CustomDialog
import com.lanrato.riversdk.core.customdialog.model.DialogParams
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog
import com.lanrato.riversdk.core.resupply.view.ResupplyDialog
import com.lanrato.riversdk.core.review.view.GameReviewDialog
import com.lanrato.riversdk.core.review.view.GameReviewEmptyDialog
import com.lanrato.riversdk.core.review.view.GameReviewResultDialog
import com.lanrato.riversdk.r1.C.c
import com.lanrato.riversdk.r1.f.f

open class DefaultDialog : ICommonDialog {

    override fun showCustomDialog(
        activity: Activity?,
        dialogParams: DialogParams?,
        action: c?
    ) {
        val customDialog = CustomDialog(activity, dialogParams)
        // Link taps are routed by useBrowser: true goes to the action's openBrowser, false to
        // openWebview, and both pass true for the two extra flags. With a null action the tap is
        // dropped.
        customDialog.setOpenLinkAction { currentActivity, link, useBrowser ->

            if (useBrowser) {
                action?.openBrowser(currentActivity, link, true, true)
            } else {
                action?.openWebview(currentActivity, link, true, true, null)
            }
        }
        customDialog
                .setTag("prompt_user_dialog")
                .show()
    }

    override fun showPurchaseErrorDialog(
        activity: Activity?,
        params: PurchaseErrorTipDialog.a_2
    ) {
        PurchaseErrorTipDialog.showDialog(activity, params)
    }

    override fun showReviewDialog(
        activity: Activity?,
        params: com.lanrato.riversdk.core.review.view.DialogParams?
    ) {
        GameReviewDialog(activity, params).show()
    }

    override fun showGameReviewResultDialog(activity: Activity?, msg: String) {
        GameReviewResultDialog(activity, msg).show()
    }

    override fun showGameReviewEmptyDialog(activity: Activity?, msg: String) {
        GameReviewEmptyDialog(activity, msg).show()
    }

    override fun showResupplyDialog(
        activity: Activity?,
        contentResId: Int,
        confirmTextResId: Int,
        cancelTextResId: Int,
        listener: f?
    ) {
        // setCanceled(false) is applied first; the content and both button labels are given as
        // resource ids rather than text, and the listener is passed along with the two label ids.
        ResupplyDialog(activity).setCanceled(false)
                .setContent(contentResId)
                .setClickListener(confirmTextResId, cancelTextResId, listener)
                .show()
    }

    override fun showPermissionDialog(activity: Activity?) {
        // Runs the default body declared in ICommonDialog, so a change there changes this dialog
        // too.
        super.showPermissionDialog(activity)
    }

    override fun showWriteUserInfoDialog(activity: Activity?) {
        super.showWriteUserInfoDialog(activity)
    }

    override fun showUpgradeDialog(
        activity: Activity?,
        title: String,
        content: String,
        confirmText: String,
        confirmListener: CommonDialogManager.IConfirmListener?
    ) {
        // The title, content and confirm text are passed in that order into the a_2 chain. The
        // confirm lambda forwards to confirmListener and does nothing when it is null.
        a_2(activity)
            .b(title)
            .a(content)
            .b(confirmText) {
                confirmListener?.onConfirm()
            }
            .f()
    }

    /**
     * Left empty, so under the default delegate no age dialog appears and confirmListener is not
     * invoked; a subclass must override this to show one.
     */
    override fun showAgeClassificationDialog(activity: Activity?, confirmListener: ((rg: RadioGroup) -> Unit)?) {
        // Do nothing
    }

    override fun showUnderAgeDialog(activity: Activity?, confirmListener: CommonDialogManager.IConfirmListener?) {
        // Do nothing
    }

    override fun showBetweenAgeDialog(
        activity: Activity?,
        confirmListener: CommonDialogManager.IConfirmListener?,
        cancelListener: CommonDialogManager.ICancelListener?
    ) {
        // Do nothing
    }

    override fun showRefusePrivacyDialog(activity: Activity?, content: String?, clickListener: f?) {
        // Do nothing
    }

    override fun showLackPermissionDialogIfNeed(
        context: Context?,
        themeColor: Int,
        type: PurchaseErrorTipDialog.Type?,
        text: String,
        buttonText: String
    ) {
        // The dialog is built and shown unconditionally; this implementation makes no check of
        // need.
        PurchaseErrorTipDialog(context, themeColor, type)
                .setText(text)
                .setButtonText(buttonText)
                .show()
    }
}
