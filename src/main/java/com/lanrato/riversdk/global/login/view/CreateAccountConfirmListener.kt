/*
 * Handles the confirm button of the create-account prompt: it replays the verify-code login
 * through GlobalVerifyCodeDialog.resendVerifyCode with the saved VerifyCodeData, then closes the
 * prompt.
 */
package com.lanrato.riversdk.global.login.view

import android.app.Activity
import com.lanrato.riversdk.captcha.model.VerifyCodeData
import com.lanrato.riversdk.global.dialog.CommonDialog
import com.lanrato.riversdk.global.dialog.DialogParams
import com.lanrato.riversdk.login3.LoginPresenter

class CreateAccountConfirmListener constructor(
    private val activity: Activity,
    private val presenter: LoginPresenter?,
    private val type: GlobalVerifyCodeDialog.VerifyCodeType,
    private val verifyCodeData: VerifyCodeData,
    private val globalVerifyCodeDialog: GlobalVerifyCodeDialog?,
    private val callback: BasePlatformLoginView.LoginSuccessListener?,
    private val createAccountDialog: CommonDialog
) : DialogParams.ConfirmListener {

    override fun onConfirm() {
        GlobalVerifyCodeDialog.resendVerifyCode(
            activity, presenter, type, verifyCodeData,
            globalVerifyCodeDialog, callback
        )
        // The prompt closes as soon as the request starts, not when it ends. The result reaches
        // callback and globalVerifyCodeDialog later, through the ResendLoginCallback built inside
        // resendVerifyCode.
        createAccountDialog.dismiss()
    }
}
