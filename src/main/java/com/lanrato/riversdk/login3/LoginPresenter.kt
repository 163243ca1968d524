/*
 * Drives the login screens. Navigation methods forward to the optional LoginView, and URL methods
 * open web pages through WebViewLauncher. The account, email and phone methods first validate
 * their input and show a toast for the first failed check, then hand off to GlobalLoginManager.
 * Account, email-code and phone-code logins all pack their fields into a DataBundle and go through
 * loginWithBundle, which runs the login on the main dispatcher and routes the outcome to one of
 * three callback methods. Cancelling reports code -1 to the stored login callback and then
 * finishes the activity.
 */
package com.lanrato.riversdk.login3

import android.app.Activity
import android.view.Gravity
import com.lanrato.riversdk.callback.CallbackHelper
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.bind.GlobalLoginManager
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.ToastUtil
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.global2.EndpointUrls
import com.lanrato.riversdk.login5.LoginView
import com.lanrato.riversdk.utils.StringUtils
import com.lanrato.riversdk.urlparams.WebViewLauncher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

open class LoginPresenter {

    /**
     * This is null when the presenter is built with the no-argument constructor, and then every
     * method that forwards to the view does nothing.
     */
    private val view: LoginView?
    constructor(containerView: LoginView?) {
        this.view = containerView
    }

    constructor() : this(null)

    fun goBack() {
        view?.onBackPressed()
    }

    /**
     * 获取资源id 并显示
     */
    fun showResToast(context: Activity?, resName: String?) {
        ToastUtil.toastByResName(context, resName, Gravity.CENTER)
    }

    /**
     * 显示底层登录页
     */
    fun showLogin() {
        view?.showLoginView()
    }

    fun openDefaultLogin(activity: Activity) {
        // The platform flag picks which WebViewLauncher URL is opened, and no extras are passed.
        val defaultLoginUrl = if (EndpointUrls.isVgmPlatform) {
            WebViewLauncher.privacyUrl
        } else {
            WebViewLauncher.skinUrl
        }
        WebViewLauncher.openUrlWithExtras(activity, defaultLoginUrl, null)
    }

    /**
     * 显示注册
     */
    fun showRegister() {
        view?.showRegisterView()
    }

    /**
     * 账号登录
     */
    fun loginWithAccount(activity: Activity, account: String, pwd: String,
                         callback: ResultCallback2<Map<String, String>>) {

        // Only the first failing check is reported: an empty account takes precedence over an
        // empty password, and the method returns without logging in.
        val checkTag = if (StringUtils.isEmpty(account)) {
            "g1_sdk_enter_account_text"
        } else if (StringUtils.isEmpty(pwd)) {
            "g1_sdk_enter_pwd_text"
        } else {
            null
        }

        if (checkTag != null) {
            showResToast(activity, checkTag)
            return
        }

        val bundle = DataBundle().apply {
            putStringData("LOGIN_USERNAME", account)
            putStringData("LOGIN_PWD", pwd)
        }
        loginWithBundle(activity, UserType.NORMAL_TYPE, bundle, callback)
    }

    /**
     * 显示email登录
     */
    fun showEmailLogin() {
        view?.showEmailLoginView()
    }

    fun openPlatformLogin(activity: Activity) {
        WebViewLauncher.openUrlWithExtras(activity, WebViewLauncher.findPwdUrl, null)
    }

    /**
     * 手机注册
     */
    fun openPhoneRegister(activity: Activity) {
        val phoneRegisterUrl = if (EndpointUrls.isVgmPlatform) {
            WebViewLauncher.agreementUrl
        } else {
            WebViewLauncher.brandUrl
        }
        WebViewLauncher.openUrlWithExtras(activity, phoneRegisterUrl, null)
    }

    fun cancelLogin(activity: Activity?) {
        // With no stored login callback, null is passed to sendResult.
        val callback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN)
        // The cancel is reported before the activity is closed, with code -1 and the localized
        // r1_user_cancel text.
        CallbackHelper.notifyResult(-1,
                ResourceUtils.getString(activity, "r1_user_cancel"), callback)
        closeActivity(activity)
    }

    /**
     * 显示手机登录
     */
    open fun openPhoneLogin() {
        view?.showPhoneLoginView()
    }

    fun loginWithBundle(activity: Activity, userType: UserType, dataBundle: DataBundle,
                        callback: ResultCallback2<Map<String, String>>) {
        // GlobalScope ties the coroutine to no lifecycle, so it keeps running and calls back even
        // if the activity finishes in the meantime. The callbacks run on the main thread.
        GlobalScope.launch(Dispatchers.Main) {
            val loginResult = GlobalLoginManager.doLoginAction(activity, userType, dataBundle)
            // Exactly one callback fires: onSuccess with the data, onError when the failure was a
            // network error, and onFailure with the message otherwise.
            if (loginResult.isSuccess()) {
                callback.onSuccess(loginResult.code, loginResult.data)
            } else if (loginResult.netError) {
                callback.onError(loginResult.code, loginResult.msg)
            } else {
                callback.onFailure(loginResult.code, loginResult.msg)
            }
        }

    }

    /**
     * 注册账号
     */
    fun registerWithAccount(activity: Activity, account: String, pwd: String, confirmPwd: String,
                            callback: ResultCallback2<Map<String, String>>) {
        // The checks run in order: empty account, then empty password or confirmation, then a
        // mismatch. For example, pwd abc with confirmPwd abd yields the not-match toast.
        val checkTag = if (StringUtils.isEmpty(account)) {
            "g1_sdk_enter_account_text"
        } else if (StringUtils.isEmpty(pwd) || StringUtils.isEmpty(confirmPwd)) {
            "g1_sdk_enter_pwd_text"
        } else if (!StringUtils.isSame(pwd, confirmPwd)) {
            "g1_sdk_password_not_match"
        } else {
            null
        }
        // let returns the Unit from showResToast, which is non-null, so register runs only when
        // checkTag is null.
        checkTag?.let {
            showResToast(activity, checkTag)
        } ?: GlobalLoginManager.register(activity, account, pwd, callback)
    }

    /**
     * 发送手机验证码
     */
    open fun sendPhoneCode(activity: Activity, phone: String?, areaCode: String?,
                           callback: ResultCallback2<Map<String, String>>) {
        GlobalLoginManager.sendPhoneVerifyCode(activity, phone, areaCode, callback)
    }

    /**
     * 关闭逻辑
     */
    fun closeActivity(activity: Activity?) {
        var loginActivity: Activity? = activity
        // An activity that is already finishing is not finished again, and a null activity is
        // ignored.
        if (loginActivity?.isFinishing == true) {
            loginActivity = null
        }
        loginActivity?.let {
            it.finish()
        }
    }

    /**
     * 登录发送email验证码
     */
    fun loginWithEmail(activity: Activity, email: String?,
                       callback: ResultCallback2<Map<String, String>>) {

        // Only an address that passes both checks reaches the code request; any other input shows
        // the email error toast.
        if (StringUtils.isEmpty(email) || !StringUtils.isEmail(email!!)) {
            ToastUtil.toastByResName(activity, "g1_sdk_email_error_tip")
            return
        }

        GlobalLoginManager.sendEmailVerifyCode(activity, email, callback)
    }

    /**
     * email验证码登录
     */
    fun bindEmail(activity: Activity, email: String?, code: String?, isCheckBind: Boolean,
                  callback: ResultCallback2<Map<String, String>>) {
        // Despite its name, this method performs an email-code login of EMAIL_TYPE, and the
        // boolean is sent as the string 1 or 0.
        val bundle = DataBundle().apply {
            putStringData("LOGIN_PLATFORM_ACCOUNT", email)
            putStringData("LOGIN_VERIFY_CODE", code)
            putStringData("LOGIN_CHECK_IS_BIND", if (isCheckBind) "1" else "0")
        }
        loginWithBundle(activity, UserType.EMAIL_TYPE, bundle, callback)
    }

    /**
     * 手机验证码登录
     */
    open fun loginWithPhone(activity: Activity, phone: String?, areaCode: String?, code: String?,
                            isCheckBind: Boolean, isSubNews: Boolean,
                            callback: ResultCallback2<Map<String, String>>) {
        val bundle = DataBundle().apply {
            putStringData("LOGIN_PLATFORM_ACCOUNT", phone)
            putStringData("LOGIN_VERIFY_CODE", code)
            putStringData("LOGIN_AREA_CODE", areaCode)
            putStringData("LOGIN_CHECK_IS_BIND", if (isCheckBind) "1" else "0")
            // Both flags are encoded as 1 for true and 0 for false, the same as on the email path.
            putStringData("LOGIN_SUB_NEWS", if (!isSubNews) "0" else "1")
        }

        loginWithBundle(activity, UserType.PHONE_TYPE, bundle, callback)
    }

    fun showToast(activity: Activity?, msg: String?) {
        ToastUtil.toastByData(activity, msg, Gravity.CENTER)
    }

}
