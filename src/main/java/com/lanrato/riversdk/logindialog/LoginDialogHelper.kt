package com.lanrato.riversdk.logindialog

import android.app.Activity
import com.lanrato.riversdk.bind.GlobalLoginManager

/**
 * Dialogs shown during login, opened through the login facade.
 */
object LoginDialogHelper {

    @JvmStatic
    fun showDialogWhenLoginFailTooMany(activity: Activity) {
        GlobalLoginManager.showDialogWhenLoginFailTooMany(activity)
    }

    @JvmStatic
    fun showWriteUserInfo(activity: Activity) {
        GlobalLoginManager.showWriteUserInfoPage(activity)
    }

    // the user left the complete-info page; a transparent view leads back to it
    @JvmStatic
    fun onCompleteInfoCancelled(activity: Activity?) {
        GlobalLoginManager.showTransFullScreenDialog(activity)
    }
}
