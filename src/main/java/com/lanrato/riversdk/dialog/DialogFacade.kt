/*
 * Gives the SDK one global entry point for showing dialogs by forwarding every Dialogs call to a
 * swappable delegate. The delegate starts as a DefaultDialogs instance, and setDelegate lets a
 * host install its own implementation, after which all later calls go there. Each override passes
 * its arguments through unchanged with a null-safe call, so clearing the delegate turns every show
 * call into a silent no-op. The nested ConfirmListener and CancelListener are the single-method
 * callback types used in the Dialogs signatures.
 */
package com.lanrato.riversdk.dialog

import android.app.Activity
import android.content.Context
import android.widget.RadioGroup
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog
import com.lanrato.riversdk.core.score.view.DialogParams
import com.lanrato.riversdk.listener.DialogListener
import com.lanrato.riversdk.web.BrowserListener

/**
 * 弹窗外观
 */
object DialogFacade : Dialogs {
    /**
     * Shared by all callers because the facade is an object; only setDelegate changes it, and null
     * is allowed.
     */
    private var delegate: Dialogs? = DefaultDialogs()

    /**
     * Replaces the delegate for every later call; dialogs already shown are unaffected because the
     * facade keeps no reference to them.
     */
    fun setDelegate(commonDialog: Dialogs?) {
        DialogFacade.delegate = commonDialog
    }

    override fun showPermissionDialog(activity: Activity?) {
        // Goes to the delegate even though Dialogs gives this method an empty default, so a custom
        // delegate that does not override it shows nothing.
        delegate?.showPermissionDialog(activity)
    }

    override fun showWriteUserInfoDialog(activity: Activity?) {
        delegate?.showWriteUserInfoDialog(activity)
    }

    override fun showReviewResultDialog(activity: Activity?, msg: String) {
        delegate?.showReviewResultDialog(activity, msg)
    }

    override fun showConfirmTextDialog(
        activity: Activity?,
        title: String,
        content: String,
        confirmText: String,
        confirmListener: ConfirmListener?
    ) {
        delegate?.showConfirmTextDialog(activity, title, content, confirmText, confirmListener)
    }

    override fun showPurchaseErrorTipDialog(
        activity: Activity?,
        purchaseErrorTipParams: PurchaseErrorTipDialog.PurchaseErrorTipParams,
    ) {
        delegate?.showPurchaseErrorTipDialog(activity, purchaseErrorTipParams)
    }

    override fun showPurchaseErrorDialog(
        context: Context?,
        themeColor: Int,
        type: PurchaseErrorTipDialog.Type?,
        text: String,
        buttonText: String
    ) {
        // Takes a Context rather than an Activity, unlike the other methods; the value is
        // forwarded as is.
        delegate?.showPurchaseErrorDialog(context, themeColor, type, text, buttonText)
    }

    override fun showReviewDialog(activity: Activity?, params: DialogParams?) {
        delegate?.showReviewDialog(activity, params)
    }

    override fun showReviewEmptyDialog(activity: Activity?, msg: String) {
        delegate?.showReviewEmptyDialog(activity, msg)
    }

    override fun showCustomDialog(
        activity: Activity?,
        dialogParams: com.lanrato.riversdk.core.customdialog.model.DialogParams?,
        action: BrowserListener?,
    ) {
        delegate?.showCustomDialog(activity, dialogParams, action)
    }

    override fun showResupplyDialog(
        activity: Activity?,
        contentResId: Int,
        confirmTextResId: Int,
        cancelTextResId: Int,
        listener: DialogListener?,
    ) {
        delegate?.showResupplyDialog(
            activity, contentResId, confirmTextResId, cancelTextResId, listener
        )
    }

    override fun showConfirmDialog(
        activity: Activity?,
        confirmListener: ConfirmListener?
    ) {
        delegate?.showConfirmDialog(activity, confirmListener)
    }

    override fun showConfirmCancelDialog(
        activity: Activity?,
        confirmListener: ConfirmListener?,
        cancelListener: CancelListener?
    ) {
        delegate?.showConfirmCancelDialog(activity, confirmListener, cancelListener)
    }

    override fun showContentDialog(
        activity: Activity?,
        content: String?,
        clickListener: DialogListener?
    ) {
        delegate?.showContentDialog(activity, content, clickListener)
    }

    override fun showRadioDialog(
        activity: Activity?,
        confirmListener: ((radioGroup: RadioGroup) -> Unit)?
    ) {
        delegate?.showRadioDialog(activity, confirmListener)
    }

    /**
     * Declared as a fun interface so Kotlin callers can pass a lambda, for example ConfirmListener
     * { ... }.
     */
    fun interface ConfirmListener {
        fun onConfirm()
    }

    /**
     * Also a fun interface, so a lambda can serve as the cancel callback.
     */
    fun interface CancelListener {
        fun onCancel()
    }
}
