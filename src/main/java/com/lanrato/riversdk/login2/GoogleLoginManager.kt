package com.lanrato.riversdk.login2

import android.app.Activity
import android.os.Bundle
import com.lanrato.riversdk.agecheck.AgeClassificationCallback
import com.lanrato.riversdk.bind.GlobalLoginManager as LoginApi
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.captcha.model.UserBindInfo
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.global.login.view.dialog.KoreaPrivacyLoginDialog
import com.lanrato.riversdk.global.privacy.AgeClassificationDialog
import com.lanrato.riversdk.login.GlobalLoginDao
import com.lanrato.riversdk.login3.LoginPresenter
import com.lanrato.riversdk.login4.LoginViewFactory

/**
 * Login manager for user mode "1" in Korea privacy mode. The login view is the pre-login chooser,
 * after the age check where the settings ask for it; the account button opens the SDK's login
 * screen, the others log in from the chooser and answer the game.
 */
class GoogleLoginManager : DefaultLoginManager() {

    override fun showLoginView(activity: Activity, extraData: Bundle?) {
        // The age check runs until a player passes it once, and only with an age level set.
        val ageLevel = UserBindInfo.loadSettings(activity).koreaAgeLevel?.toIntOrNull() ?: 0
        if (ageLevel > 0 && GlobalLoginDao.isShowAgeClassificationDialog(activity)) {
            AgeClassificationDialog(activity, object : AgeClassificationCallback {
                override fun onAgeAccepted() {
                    GlobalLoginDao.setShowAgeClassificationDialog(activity, 0)
                    showPreLoginView(activity, extraData)
                }

                override fun onAgeRejected() {
                    LogHelper.i(TAG, "age check rejected, no login view")
                }
            }).show()
        } else {
            showPreLoginView(activity, extraData)
        }
    }

    private fun showPreLoginView(activity: Activity, extraData: Bundle?) {
        val presenter = LoginPresenter()
        // The account button first, then one for each configured login type that has a button.
        val buttons = mutableListOf(KoreaPrivacyLoginDialog.LoginButtonInfo(UserType.NORMAL_TYPE, "g1_sdk_account_login_icon", "g1_sdk_account"))
        LoginViewFactory.getThirdLoginTypeArray(activity)?.forEach { name ->
            val type = UserType.toUserType(name)
            LoginViewFactory.createLoginButton(type, activity, presenter, EmptyLoginCallback())?.let {
                buttons.add(KoreaPrivacyLoginDialog.LoginButtonInfo(type,
                    activity.resources.getResourceEntryName(it.getAuthorizedAppIconResId()),
                    activity.resources.getResourceEntryName(it.getAuthorizedAppNameId())))
            }
        }
        KoreaPrivacyLoginDialog(activity, buttons, object : ResultCallback2<Map<String, String>> {
            override fun onSuccess(statusCode: Int, params: Map<String, String>) {
                if (statusCode == KoreaPrivacyLoginDialog.START_LOGIN_ACTIVITY) {
                    super@GoogleLoginManager.showLoginView(activity, extraData)
                } else {
                    val callback = SDKCallbackInstance.getInstance()
                        .getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN)
                    LoginApi.callback2Game(params, callback)
                }
            }

            override fun onFailure(statusCode: Int, errorMsg: String) {
                presenter.showToast(activity, errorMsg)
            }

            override fun onError(statusCode: Int, errorMsg: String) {
                presenter.showToast(activity, errorMsg)
            }
        }).show()
    }

    companion object {
        private const val TAG = "GoogleLoginManager"
    }
}
