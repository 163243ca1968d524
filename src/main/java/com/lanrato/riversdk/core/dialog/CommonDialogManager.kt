/*
 * Gives the SDK one entry point for dialogs by forwarding every ICommonDialog call, with unchanged
 * arguments, to a replaceable delegate. The delegate starts as a DefaultDialog and can be swapped
 * through setCommonDialog. Each call reads the delegate at call time, so a replacement applies to
 * all later calls. The object also defines the confirm and cancel listener interfaces that several
 * dialog signatures use.
 */
package com.lanrato.riversdk.core.dialog

import android.app.Activity
import android.content.Context
import android.widget.RadioGroup
import com.lanrato.riversdk.core.customdialog.model.DialogParams
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog
import com.lanrato.riversdk.r1.C.c
import com.lanrato.riversdk.r1.f.f

object CommonDialogManager : ICommonDialog {

    /**
     * Shared by every caller of this object and read again on each show call.
     */
    private var commonDialog: ICommonDialog? = DefaultDialog()

    /**
     * Null is accepted and turns every show method into a no-op, because each forward uses a safe
     * call; passing a DefaultDialog subclass lets callers replace only some of the dialogs.
     */
    fun setCommonDialog(commonDialog: ICommonDialog?) {
        this.commonDialog = commonDialog
    }

    override fun showCustomDialog(
        activity: Activity?,
        dialogParams: DialogParams?,
        action: c?
    ) {
        commonDialog?.showCustomDialog(activity, dialogParams, action)
    }

    override fun showPurchaseErrorDialog(
        activity: Activity?,
        params: PurchaseErrorTipDialog.a_2
    ) {
        commonDialog?.showPurchaseErrorDialog(activity, params)
    }

    override fun showReviewDialog(
        activity: Activity?,
        params: com.lanrato.riversdk.core.review.view.DialogParams?
    ) {
        commonDialog?.showReviewDialog(activity, params)
    }

    override fun showGameReviewResultDialog(activity: Activity?, msg: String) {
        commonDialog?.showGameReviewResultDialog(activity, msg)
    }

    override fun showGameReviewEmptyDialog(activity: Activity?, msg: String) {
        commonDialog?.showGameReviewEmptyDialog(activity, msg)
    }

    override fun showResupplyDialog(
        activity: Activity?,
        contentResId: Int,
        confirmTextResId: Int,
        cancelTextResId: Int,
        listener: f?
    ) {
        commonDialog?.showResupplyDialog(activity, contentResId, confirmTextResId, cancelTextResId, listener)
    }

    override fun showPermissionDialog(activity: Activity?) {
        commonDialog?.showPermissionDialog(activity)
    }

    override fun showWriteUserInfoDialog(activity: Activity?) {
        commonDialog?.showWriteUserInfoDialog(activity)
    }

    override fun showUpgradeDialog(
        activity: Activity?,
        title: String,
        content: String,
        confirmText: String,
        confirmListener: IConfirmListener?
    ) {
        commonDialog?.showUpgradeDialog(activity, title, content, confirmText, confirmListener)
    }

    /**
     * The listener receives the RadioGroup itself, so the receiver decides how to read the
     * selected option.
     */
    override fun showAgeClassificationDialog(activity: Activity?, confirmListener: ((rg: RadioGroup) -> Unit)?) {
        commonDialog?.showAgeClassificationDialog(activity, confirmListener)
    }

    override fun showUnderAgeDialog(activity: Activity?, confirmListener: IConfirmListener?) {
        commonDialog?.showUnderAgeDialog(activity, confirmListener)
    }

    override fun showBetweenAgeDialog(
        activity: Activity?,
        confirmListener: IConfirmListener?,
        cancelListener: ICancelListener?
    ) {
        commonDialog?.showBetweenAgeDialog(activity, confirmListener, cancelListener)
    }

    override fun showRefusePrivacyDialog(activity: Activity?, content: String?, clickListener: f?) {
        commonDialog?.showRefusePrivacyDialog(activity, content, clickListener)
    }

    /**
     * Forwarded unconditionally; any decision about whether the dialog is needed belongs to the
     * delegate.
     */
    override fun showLackPermissionDialogIfNeed(
        context: Context?,
        themeColor: Int,
        type: PurchaseErrorTipDialog.Type?,
        text: String,
        buttonText: String
    ) {
        commonDialog?.showLackPermissionDialogIfNeed(context, themeColor, type, text, buttonText)
    }


    /**
     * Confirm callback taken by showUpgradeDialog, showUnderAgeDialog and showBetweenAgeDialog.
     */
    interface IConfirmListener {

        fun onConfirm()
    }

    /**
     * Cancel counterpart, used only by showBetweenAgeDialog.
     */
    interface ICancelListener {

        fun onCancel()
    }
}
