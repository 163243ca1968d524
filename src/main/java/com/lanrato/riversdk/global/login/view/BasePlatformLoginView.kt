/*
 * Shared flow for login forms that verify an account with a code. A subclass builds its UI in
 * initView, fills account and areaCode, and passes itself to the presenter as the ResultCallback2.
 * On success a verification code dialog opens for the subclass's code type. When that dialog
 * reports a login, the container dialog is dismissed, a welcome toast is shown, and the server
 * params go to the registered LOGIN callback. Failures and errors only show their message as a
 * toast.
 */
package com.lanrato.riversdk.global.login.view

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import com.lanrato.riversdk.bind.GlobalLoginManager
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.global.login.view.dialog.WelcomeDialog
import com.lanrato.riversdk.login3.LoginPresenter

/**
 * 抽象类，封装多个登录方式的验证逻辑处理
 */

abstract class BasePlatformLoginView(@JvmField protected var mActivity: Activity, @JvmField protected var mPresenter: LoginPresenter) : LinearLayout(mActivity), View.OnClickListener, ResultCallback2<Map<String, String>> {

    @JvmField
    protected var account: String = ""// 绑定账号
    @JvmField
    protected var areaCode: String = ""  // 手机号时对应的国家码
    @JvmField
    protected var mBaseDialog: BaseDialog? = null

    /**
     * This runs during base construction, before any subclass property initializers run.
     */
    init {
        initView()
    }

    /**
     * 子类初始化控件
     */
    abstract fun initView()

    /**
     * 获取验证类型
     */
    abstract fun getVerifyCodeType(): GlobalVerifyCodeDialog.VerifyCodeType

    /**
     * 设置容器dialog，目前用于验证码输入页面login后的dismiss
     */
    fun setBaseDialog(baseDialog: BaseDialog?) {
        this.mBaseDialog = baseDialog
    }

    /**
     * 请求成功之后，弹出验证码输入窗口
     */
    private fun showVerifyCodeDialog() {
        var loginSuccessListener = object : LoginSuccessListener {
            override fun onLoginSuccess(serverParams: Map<String, String>) {
                if (mBaseDialog != null) {
                    mBaseDialog?.dismiss()
                }
                // The welcome callback does nothing, so the game is notified without waiting for
                // it.
                GlobalLoginManager.showWelcomeToast(mActivity, object : WelcomeDialog.WelcomeDialogCallback {
                    override fun onFinished() {
                    }

                })
                //返回登录结果
                val callback: SDKCallback? = SDKCallbackInstance.getInstance()
                    .getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN)
                // With no LOGIN callback registered, the login result is not delivered to the
                // game.
                if (callback != null) {
                    GlobalLoginManager.callback2Game(
                        serverParams,
                        callback
                    )
                }
            }
        };
        // Uses the account and areaCode values held at the moment the request succeeds.
        val dialog = GlobalVerifyCodeDialog(
            mActivity,
            mPresenter,
            getVerifyCodeType(),
            areaCode,
            account,
            loginSuccessListener
        )
        dialog.show()
    }

    /**
     * @see ResultCallback2#onSuccess
     */
    override fun onSuccess(statusCode: Int, params: Map<String, String>?) {
        // Any success opens the dialog; statusCode and params are ignored.
        showVerifyCodeDialog()
    }

    /**
     * @see ResultCallback2#onFailure
     */
    override fun onFailure(statusCode: Int, errorMsg: String) {
        // Failure and error are handled the same way, by showing the message.
        mPresenter.showToast(mActivity, errorMsg)
    }

    /**
     * @see ResultCallback2#onError
     */
    override fun onError(statusCode: Int, errorMsg: String) {
        mPresenter.showToast(mActivity, errorMsg)
    }

    /**
     * 登录成功的回调，
     * 需要在登陆成功后把container mBaseDialog dismiss
     */
    interface LoginSuccessListener {
        fun onLoginSuccess(serverParams: Map<String, String>)
    }

}
