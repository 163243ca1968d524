/*
 * Email variant of the code login form. initView inflates the email layout into this view and
 * hooks the login and close buttons to onClick. A login tap trims the typed address. An empty
 * address gets a resource toast and sends nothing. Otherwise the address goes to the presenter
 * with this view as the callback, so the base class opens an EMAIL_LOGIN code dialog on success.
 * Close only dismisses the container dialog, and every click is tracked before it is handled.
 */
package com.lanrato.riversdk.global.login.view

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.login3.LoginPresenter

/**
 * Description：email登录的登录界面
 */
open class GlobalEmailLoginView constructor(
    context: Activity, presenter: LoginPresenter
) : BasePlatformLoginView(context, presenter) {

    private var etAccount: EditText? = null
    private var btnLogin: Button? = null
    private var ivClose: ImageView? = null // 关闭dialog
    private var contentView: View? = null

    override fun initView() {
        // With a root given, the layout is attached to this view and the returned view is this
        // view itself.
        contentView = LayoutInflater.from(mActivity)
            .inflate(
                ResourceUtils.getLayoutId(mActivity, "g1_sdk_email_login_view_layout"),
                this
            )
        etAccount =
            contentView?.findViewById(ResourceUtils.getResourceId(context, "et_account"))
        btnLogin = contentView?.findViewById(ResourceUtils.getResourceId(context, "btn_login"))
        ivClose = contentView?.findViewById(ResourceUtils.getResourceId(context, "iv_sdk_close"))
        btnLogin?.setOnClickListener(this)
        ivClose?.setOnClickListener(this)
        // The tag lets other code find this view by TAG.
        tag = TAG
    }

    private fun login() {
        // Get Account
        account = etAccount?.text.toString().trim { it <= ' ' }
        if (TextUtils.isEmpty(account)) {
            mPresenter.showResToast(mActivity, "g1_sdk_email_error_tip")
            return
        }
        // Stored in account first, so the code dialog opened on success shows the same address.
        mPresenter.loginWithEmail(mActivity, account, this)
    }

    override fun getVerifyCodeType(): GlobalVerifyCodeDialog.VerifyCodeType {
        return GlobalVerifyCodeDialog.VerifyCodeType.EMAIL_LOGIN
    }

    override fun onClick(v: View) {
        // Tracking comes before the dispatch below, so both buttons' clicks are recorded.
        RiverDataMonitor.getInstance().trackViewClick(this, v)
        if (v == btnLogin) {
            login()
        } else if (v == ivClose) {
            if (mBaseDialog != null) {
                mBaseDialog?.dismiss()
            }
        }
    }

    companion object {
        const val TAG = "GlobalEmailLoginView"
    }
}
