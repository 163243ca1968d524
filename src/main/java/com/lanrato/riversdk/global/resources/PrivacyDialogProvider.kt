/*
 * Strategy for the privacy dialog: subclasses build the dialog for an activity and listener, and
 * state whether it can be cancelled.
 */
package com.lanrato.riversdk.global.resources

import android.app.Activity
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.listener.DialogListener

abstract class PrivacyDialogProvider : ResourceStrategy() {
    abstract fun createDialog(activity: Activity, listener: DialogListener): BaseDialog

    abstract fun isCancelable(): Boolean
}
