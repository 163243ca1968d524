/*
 * Inflates the login layout by resource name and wires the account fields, login button and
 * register link to its own onClick. It also adds one button for each third-party login type.
 * Account login and every platform button report through LoginResultCallback, which passes a
 * successful result to the game's LOGIN callback and closes the login activity, or else toasts the
 * message. The lifecycle hooks required by IView do nothing here.
 */
package com.lanrato.riversdk.global.login.view

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.lanrato.riversdk.bind.GlobalLoginManager
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.view.IView
import com.lanrato.riversdk.login3.LoginPresenter
import com.lanrato.riversdk.login4.LoginViewFactory

/**
 * Main login screen: account and password login, a register link, and one button for each
 * login type listed in the settings.
 */
class GlobalLoginView(activity: Activity?, private val presenter: LoginPresenter) : IView(activity) {

    private val etAccount: EditText
    private val etPassword: EditText
    private val btnLogin: Button
    private val tvRegister: TextView

    init {
        // Inflating into this view comes first, because every findViewById below needs the layout
        // to be attached.
        LayoutInflater.from(mActivity)
            .inflate(ResourceUtils.getLayoutId(mActivity, "g1_sdk_login_view_layout"), this, true)
        etAccount = findViewById(ResourceUtils.getResourceId(context, "et_account"))
        etPassword = findViewById(ResourceUtils.getResourceId(context, "et_password"))
        setEditTextPwdInputType(etPassword)
        btnLogin = findViewById(ResourceUtils.getResourceId(context, "btn_login"))
        btnLogin.setOnClickListener(this)
        tvRegister = findViewById(ResourceUtils.getResourceId(context, "tv_register"))
        tvRegister.setOnClickListener(this)
        addPlatformButtons()
    }

    private fun addPlatformButtons() {
        val container: LinearLayout = findViewById(ResourceUtils.getResourceId(context, "ll_platform_container"))
        val callback = LoginResultCallback(mActivity, presenter)
        // A null type list adds no buttons. A type for which the factory returns no button is
        // skipped, and all the buttons share one callback.
        LoginViewFactory.getThirdLoginTypeArray(mActivity)?.forEach { name ->
            LoginViewFactory.createLoginButton(UserType.toUserType(name), mActivity, presenter, callback)?.let {
                container.addView(it)
            }
        }
    }

    override fun onClick(v: View) {
        // Every click is tracked before it is handled, including clicks on views this method
        // ignores.
        RiverDataMonitor.getInstance().trackViewClick(this, v)
        if (v === btnLogin) {
            // Both fields are trimmed and passed on even when empty; this view does no checking of
            // its own.
            val account = etAccount.text.toString().trim()
            val pwd = etPassword.text.toString().trim()
            presenter.loginWithAccount(mActivity, account, pwd, LoginResultCallback(mActivity, presenter))
        } else if (v === tvRegister) {
            presenter.showRegister()
        }
    }

    override fun onCreate(activity: Activity?) {
    }

    override fun onStart(activity: Activity?) {
    }

    override fun onResume(activity: Activity?) {
    }

    override fun onPause(activity: Activity?) {
    }

    override fun onStop(activity: Activity?) {
    }

    override fun onDestroy(activity: Activity?) {
    }

    override fun onRestart(activity: Activity?) {
    }

    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
    }

    /**
     * Login result of this screen: on success the game's LOGIN callback gets the server params
     * and the login activity closes; otherwise the message is toasted.
     */
    class LoginResultCallback(private val activity: Activity, private val presenter: LoginPresenter) :
        ResultCallback2<Map<String, String>> {

        /**
         * Shows the welcome toast, hands the params (an empty map when data is null) to the game's
         * LOGIN callback, and only then closes the login activity.
         */
        override fun onSuccess(statusCode: Int, data: Map<String, String>?) {
            GlobalLoginManager.showWelcomeToast(activity, null)
            val callback = SDKCallbackInstance.getInstance()
                .getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN)
            GlobalLoginManager.callback2Game(data ?: emptyMap(), callback)
            presenter.closeActivity(activity)
        }

        /**
         * Errors and failures are handled alike: the message, possibly null, is toasted and the
         * screen stays open.
         */
        override fun onError(statusCode: Int, errorMsg: String?) {
            presenter.showToast(activity, errorMsg)
        }

        override fun onFailure(statusCode: Int, errorMsg: String?) {
            presenter.showToast(activity, errorMsg)
        }
    }

    companion object {
        const val TAG = "GlobalLoginView"

        /**
         * The new view carries TAG as its view tag, so a container can find it with
         * findViewWithTag.
         */
        @JvmStatic
        fun newInstance(activity: Activity?, presenter: LoginPresenter): GlobalLoginView {
            return GlobalLoginView(activity, presenter).apply {
                tag = TAG
            }
        }
    }
}
