package com.lanrato.riversdk.global.login.view

import android.app.Dialog
import com.lanrato.riversdk.global.dialog.CommonDialog
import com.lanrato.riversdk.global.dialog.DialogParams

/**
 * Declining to create the account closes the prompt and the verify code dialog behind it.
 */
class CreateAccountCancelListener(
    private val createAccountDialog: CommonDialog,
    private val globalVerifyCodeDialog: Dialog?
) : DialogParams.CancelListener {

    override fun onCancel() {
        createAccountDialog.dismiss()
        globalVerifyCodeDialog?.dismiss()
    }
}
