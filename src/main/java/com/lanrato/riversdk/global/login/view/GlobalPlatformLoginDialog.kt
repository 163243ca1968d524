/*
 * Shows, in a dialog that back presses and outside taps cannot close, the platform login view that
 * LoginViewFactory builds for the given user type. The view gets a reference to the dialog so it
 * can dismiss it itself.
 */
package com.lanrato.riversdk.global.login.view

import android.app.Activity

import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.login3.LoginPresenter
import com.lanrato.riversdk.login4.LoginViewFactory

/**
 * use : 组合登陆 Dialog
 */
class GlobalPlatformLoginDialog(private val activity: Activity, private val presenter: LoginPresenter, private val userType: UserType):
    BaseDialog(activity, ResourceUtils.getStyleId(activity, "g1_common_dialog_style")) {

    init {
        initView()
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    private fun initView() {
        val view = LoginViewFactory.createPlatformLoginView(userType, activity, presenter)
        // If the factory returns null, the dialog has no content.
        view?.setBaseDialog(this)
        view?.let { setContentView(it) }
        tag = TAG
    }

    companion object {
        const val TAG = "GlobalPlatformLoginDialog"
    }
}
