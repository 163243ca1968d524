/*
 * Supplies the stock dialog implementations that DialogFacade forwards to unless a host installs
 * another delegate. Most overrides build a concrete dialog from their arguments, wire any listener
 * into its buttons or link action, and show it at once, so callers get no handle back. Clicks run
 * through private helpers that forward to the caller's listener with null-safe calls, so a null
 * listener means the click reaches no callback. The class is open, so an integrator can subclass
 * it and replace single dialogs.
 */
package com.lanrato.riversdk.dialog

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.RadioGroup
import com.lanrato.riversdk.core.customdialog.CustomDialog
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog
import com.lanrato.riversdk.core.resupply.view.ResupplyDialog
import com.lanrato.riversdk.core.score.view.DialogParams
import com.lanrato.riversdk.core.review.view.GameReviewDialog
import com.lanrato.riversdk.core.review.view.GameReviewEmptyDialog
import com.lanrato.riversdk.core.review.view.GameReviewResultDialog
import com.lanrato.riversdk.listener.DialogListener
import com.lanrato.riversdk.alert.AlertDialogBuilder
import com.lanrato.riversdk.web.BrowserListener

open class DefaultDialogs : Dialogs {

    /**
     * Calls the interface default, whose body in Dialogs is empty; the method stays overridable so
     * a subclass can supply its own prompt.
     */
    override fun showPermissionDialog(activity: Activity?) {
        super.showPermissionDialog(activity)
    }

    override fun showWriteUserInfoDialog(activity: Activity?) {
        super.showWriteUserInfoDialog(activity)
    }

    override fun showConfirmTextDialog(
        activity: Activity?,
        title: String,
        content: String,
        confirmText: String,
        confirmListener: DialogFacade.ConfirmListener?
    ) {
        // The positive button's click is routed through onConfirmClicked, and title, content and
        // button text are passed through unchanged.
        AlertDialogBuilder(activity)
            .setTitle(title)
            .setMessage(content)
            .setPositiveButton(confirmText) { onConfirmClicked(confirmListener, it) }
            .show()
    }

    override fun showReviewResultDialog(activity: Activity?, msg: String) {
        GameReviewResultDialog(activity, msg).show()
    }

    /**
     * Invokes onConfirm only when a listener was given; with a null listener the click triggers no
     * callback here.
     */
    private fun onConfirmClicked(confirmListener: DialogFacade.ConfirmListener?, view: View) {
        confirmListener?.onConfirm()
    }

    override fun showPurchaseErrorTipDialog(
        activity: Activity?,
        params: PurchaseErrorTipDialog.PurchaseErrorTipParams,
    ) {
        // Hands the whole params object to PurchaseErrorTipDialog's static showDialog rather than
        // constructing the dialog here, unlike showPurchaseErrorDialog below.
        PurchaseErrorTipDialog.showDialog(activity, params)
    }

    override fun showConfirmDialog(
        activity: Activity?,
        confirmListener: DialogFacade.ConfirmListener?
    ) {

    }

    override fun showConfirmCancelDialog(
        activity: Activity?,
        confirmListener: DialogFacade.ConfirmListener?,
        cancelListener: DialogFacade.CancelListener?
    ) {

    }

    override fun showContentDialog(
        activity: Activity?,
        content: String?,
        clickListener: DialogListener?
    ) {

    }

    override fun showRadioDialog(
        activity: Activity?,
        confirmListener: ((radioGroup: RadioGroup) -> Unit)?,
    ) {

    }

    override fun showPurchaseErrorDialog(
        context: Context?,
        themeColor: Int,
        type: PurchaseErrorTipDialog.Type?,
        text: String,
        buttonText: String
    ) {
        // Builds the dialog directly from the separate theme colour and type, then sets its text
        // and button label before showing.
        PurchaseErrorTipDialog(context, themeColor, type)
            .setText(text)
            .setButtonText(buttonText)
            .show()
    }

    override fun showReviewDialog(activity: Activity?, params: DialogParams?) {
        GameReviewDialog(activity, params).show()
    }

    override fun showReviewEmptyDialog(activity: Activity?, msg: String) {
        GameReviewEmptyDialog(activity, msg).show()
    }

    override fun showResupplyDialog(
        activity: Activity?,
        contentResId: Int,
        confirmTextResId: Int,
        cancelTextResId: Int,
        listener: DialogListener?
    ) {
        // Content and both button labels arrive as Android resource ids rather than strings;
        // setCanceled(false) is applied before content and listener are set.
        ResupplyDialog(activity)
            .setCanceled(false)
            .setContent(contentResId)
            .setClickListener(confirmTextResId, cancelTextResId, listener)
            .show()
    }

    override fun showCustomDialog(
        activity: Activity?,
        dialogParams: com.lanrato.riversdk.core.customdialog.model.DialogParams?,
        action: BrowserListener?,
    ) {
        // The link action receives its own activity argument from CustomDialog at click time and
        // forwards it, with url and useBrowser, to onOpenLinkClicked.
        CustomDialog(activity, dialogParams)
            .setOpenLinkAction { curActivity: Activity?, url: String, useBrowser: Boolean ->
                onOpenLinkClicked(action, curActivity, url, useBrowser)
            }
            .setTag("prompt_user_dialog")
            .show()
    }

    private fun onOpenLinkClicked(
        action: BrowserListener?,
        activity: Activity?,
        url: String,
        useBrowser: Boolean
    ) {
        // Example: useBrowser true sends the url to openBrowser, false sends it to openWebview
        // with a trailing null, and a null action opens nothing in either case.
        if (useBrowser) {
            action?.openBrowser(activity, url, true, true)
        } else {
            action?.openWebview(activity, url, true, true, null)
        }
    }


}
