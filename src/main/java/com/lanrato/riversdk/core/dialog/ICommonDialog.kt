/*
 * Declares the dialogs a caller can request: age checks, purchase errors, custom content, privacy
 * refusal, resupply, missing permissions, review, upgrade and user-info prompts. Every method
 * returns Unit, so a user's choice reaches the caller only through the listener or action object
 * passed in.
 */
package com.lanrato.riversdk.core.dialog

import android.app.Activity
import android.content.Context
import android.widget.RadioGroup

import com.lanrato.riversdk.core.customdialog.model.DialogParams
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog
import com.lanrato.riversdk.r1.C.c
import com.lanrato.riversdk.r1.f.f

interface ICommonDialog {
    /**
     * The confirm callback receives the RadioGroup itself, leaving the caller to read which option
     * is checked.
     */
    fun showAgeClassificationDialog(
        mContext: Activity?,
        confirmListener: ((RadioGroup) -> Unit)?
    )

    fun showPurchaseErrorDialog(
        context: Activity?,
        params: PurchaseErrorTipDialog.a_2
    )

    fun showCustomDialog(context: Activity?, dialogParams: DialogParams?, action: c?)

    fun showUnderAgeDialog(
        mContext: Activity?,
        confirmListener: CommonDialogManager.IConfirmListener?
    )

    /**
     * Unlike showUnderAgeDialog, this also takes a cancel listener, so both outcomes can be
     * reported.
     */
    fun showBetweenAgeDialog(
        mContext: Activity?,
        confirmListener: CommonDialogManager.IConfirmListener?,
        cancelListener: CommonDialogManager.ICancelListener?
    )

    fun showRefusePrivacyDialog(
        mContext: Activity?,
        content: String?,
        clickListener: f?
    )

    fun showResupplyDialog(
        mContext: Activity?,
        resTitleId: Int,
        confirmId: Int,
        cancelId: Int,
        clickListener: f?
    )

    fun showLackPermissionDialogIfNeed(
        context: Context?,
        themeColor: Int,
        type: PurchaseErrorTipDialog.Type?,
        title: String,
        content: String
    )

    /**
     * The review DialogParams is written fully qualified because the imported DialogParams name
     * already refers to the customdialog model used by showCustomDialog.
     */
    fun showReviewDialog(
        context: Activity?,
        params: com.lanrato.riversdk.core.review.view.DialogParams?
    )

    fun showGameReviewEmptyDialog(mContext: Activity?, phone: String)

    fun showGameReviewResultDialog(mContext: Activity?, postReviewRes: String)

    fun showUpgradeDialog(
        context: Activity?,
        title: String,
        content: String,
        confirmText: String,
        confirmListener: CommonDialogManager.IConfirmListener?
    )

    /**
     * These two have empty default bodies, so an implementation may omit them and calling them
     * then does nothing.
     */
    fun showPermissionDialog(mContext: Activity?) {}

    fun showWriteUserInfoDialog(mContext: Activity?) {}

}
