/*
 * Default privacy dialog provider: it builds a GlobalPrivacyDialog bound to the given activity and
 * listener, and reports the dialog as cancelable.
 */
package com.lanrato.riversdk.global.resources

import android.app.Activity
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.listener.DialogListener
import com.lanrato.riversdk.global.login.view.dialog.GlobalPrivacyDialog

open class DefaultPrivacyDialogProvider : PrivacyDialogProvider() {
    override fun createDialog(activity: Activity, listener: DialogListener): BaseDialog {
        return GlobalPrivacyDialog(activity, listener)
    }

    override fun isCancelable(): Boolean {
        return true
    }
}
