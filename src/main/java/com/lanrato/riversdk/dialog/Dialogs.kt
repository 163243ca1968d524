/*
 * Defines the contract for every dialog the SDK can show, which DialogFacade forwards to and
 * DefaultDialogs implements. Each method takes the host Activity, or a Context for the purchase
 * error dialog, plus whatever texts, params and listeners the dialog needs, and returns nothing,
 * so results come back only through those listeners.
 */
package com.lanrato.riversdk.dialog

import android.app.Activity
import android.content.Context
import android.widget.RadioGroup
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog
import com.lanrato.riversdk.core.score.view.DialogParams
import com.lanrato.riversdk.listener.DialogListener
import com.lanrato.riversdk.web.BrowserListener

interface Dialogs {

    /**
     * Has an empty default body, as does showWriteUserInfoDialog, so implementers need not
     * override either.
     */
    fun showPermissionDialog(activity: Activity?) {}//权限检查

    fun showWriteUserInfoDialog(activity: Activity?) {}//角色信息填写

    fun showReviewResultDialog(activity: Activity?, msg: String)// 游戏评分结果弹窗

    fun showConfirmTextDialog(activity: Activity?, title: String, content: String,
                              buttonText: String, confirmListener: DialogFacade.ConfirmListener?)// 一个按钮的提示弹窗

    fun showPurchaseErrorTipDialog(activity: Activity?,
                                   purchaseErrorTipParams: PurchaseErrorTipDialog.PurchaseErrorTipParams)// 支付提示弹窗

    fun showPurchaseErrorDialog(context: Context?, themeColor: Int, type: PurchaseErrorTipDialog.Type?, text: String,
                                buttonText: String) //端内支付错误弹窗

    fun showReviewDialog(activity: Activity?, params: DialogParams?)// 游戏评分弹窗

    fun showReviewEmptyDialog(activity: Activity?, msg: String)// 游戏评分数据为空的提示弹窗

    fun showCustomDialog(activity: Activity?, dialogParams: com.lanrato.riversdk.core.customdialog.model.DialogParams?,
                         action: BrowserListener?) // 自定义弹窗


    /**
     * The content and both button labels are resource ids, not strings.
     */
    fun showResupplyDialog(
        activity: Activity?,
        contentResId: Int,
        confirmTextResId: Int,
        cancelTextResId: Int,
        listener: DialogListener?,
    )// 补单弹窗

    /**
     * Takes no text arguments, only the activity and callbacks.
     */
    fun showConfirmDialog(activity: Activity?, confirmListener: DialogFacade.ConfirmListener?)
    fun showConfirmCancelDialog(activity: Activity?, confirmListener: DialogFacade.ConfirmListener?,
                                cancelListener: DialogFacade.CancelListener?)

    fun showContentDialog(activity: Activity?, content: String?, clickListener: DialogListener?)
    /**
     * The listener receives the RadioGroup itself, so the caller reads the checked option from it.
     */
    fun showRadioDialog(activity: Activity?, confirmListener: ((radioGroup: RadioGroup) -> Unit)?)
}
