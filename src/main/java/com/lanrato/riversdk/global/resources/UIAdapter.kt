/*
 * Base strategy for SDK UI. It supplies default login and register views, account center and game
 * helper entry points, the float view manager, the refresh action, the dialog callback handler,
 * view class names and the web view pool. Only the privacy notice is left abstract. Subclasses
 * override the open members to restyle or replace individual parts while inheriting the rest.
 */
package com.lanrato.riversdk.global.resources

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.lanrato.riversdk.common.utils.ToastUtil
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.view.IView
import com.lanrato.riversdk.core.webveiew.WebViewPool
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.dialog.Dialogs
import com.lanrato.riversdk.dialog.DefaultDialogs
import com.lanrato.riversdk.floatview.BaseFloatManager
import com.lanrato.riversdk.floatview.FloatViewManager
import com.lanrato.riversdk.sdkapi.BaseSDKApi
import com.lanrato.riversdk.global.floatview.GameHelperActivity
import com.lanrato.riversdk.global.login.view.GlobalLoginView
import com.lanrato.riversdk.global.login.view.GlobalRegisterView
import com.lanrato.riversdk.global2.EndpointUrls
import com.lanrato.riversdk.login3.LoginPresenter
import com.lanrato.riversdk.popup.GlobalFloatViewAction
import com.lanrato.riversdk.action.BaseAction
import com.lanrato.riversdk.urlparams.WebViewLauncher

/**
 * UIAdapter 提供SDK UI接口
 */
abstract class UIAdapter : ResourceStrategy() {
    /**
     * 主题色名称
     */
    open val themeColorName: String
        get() = ""

    /**
     * Creates the login view
     */
    open fun createLoginView(
        activity: Activity?,
        presenter: LoginPresenter
    ): IView {
        return GlobalLoginView.newInstance(activity, presenter)
    }

    open fun openAccountCenter(activity: Activity?) {
        // This requires a non-null activity: the !! throws NullPointerException on null despite
        // the nullable parameter type.
        WebViewLauncher
            .openWebPage(activity!!, WebViewUtil.WebType.ACCOUNT, null)
    }

    open val defaultStyle: BaseFloatManager
        /**
         * 游戏悬浮窗模式
         */
        get() = FloatViewManager

    /**
     * 用户中心网址
     */
    open val userCenterUrl: String?
        get() = EndpointUrls.getPassportHomeUrl()

    /**
     * Creates the register view
     */
    open fun createRegisterView(activity: Activity?, data: Bundle?, presenter: LoginPresenter): IView {
        return GlobalRegisterView.newInstance(activity, data, presenter)
    }

    /**
     * 创建游戏刷新任务
     */
    open fun getRefreshAction(): BaseAction {
        // Each call returns a new action built for the refreshRiverSdk name.
        return GlobalFloatViewAction(
            "refreshRiverSdk"
        )
    }

    /**
     * 创建接口回调处理类
     */
    open fun createCallbackHandler(): Dialogs {
        return DefaultDialogs()
    }

    /**
     * Whether the given context is supported
     */
    open fun isSupported(context: Context?): Boolean {
        // This defaults to true, so every context, including null, counts as supported unless a
        // subclass narrows it.
        return true
    }

    /**
     * Whether login buttons show the platform name next to the icon
     */
    open fun isAppNameVisible(context: Context?): Boolean {
        // This defaults to true for any context, including null.
        return true
    }

    /**
     * Class name of the login content view
     */
    open val loginViewClassName: String
        get() = "com.lanrato.riversdk.global.login.view.GlobalLoginContentView"

    /**
     * Class name of the web content view
     */
    open val webContentViewClassName: String
        get() = "com.lanrato.riversdk.global.webview.view.GlobalWebContentView"

    /**
     * Class name of the popup web content view
     */
    open val popupWebViewClassName: String
        get() = "com.lanrato.riversdk.global.popup.GlobalPopupWebContentView"

    /**
     * Game help center
     */
    open fun startGameHelper(activity: Activity): Boolean {
        // This opens the helper screen with no login or role check and always returns true;
        // openGameHelper below is the checked variant.
        activity.startActivity(Intent(activity, GameHelperActivity::class.java))
        return true
    }

    open fun openGameHelper(activity: Activity, globalSDKApi: BaseSDKApi?) {
        // The checks run in order, so the login toast takes precedence over the role toast. The
        // activity starts only when the user is logged in and has a non-empty role id.
        if (!UserInformation.getInstance().getLoginStatus()) {
            ToastUtil.toastByResName(activity, "g1_toast_login_info")
            return
        }
        if (TextUtils.isEmpty(UserInformation.getInstance().roleId)) {
            ToastUtil.toastByResName(activity, "g1_toast_choose_role_info")
            return
        }

        val intent = Intent(activity, GameHelperActivity::class.java)
        activity.startActivity(intent)
    }

    /**
     * The cache of pooled web views
     */
    open fun getCacheManager(): WebViewPool = WebViewPool.getInstance()

    /**
     * Display Default SDK Tip Box
     */
    abstract fun showPrivacyNotice(activity: Activity, msg: String, btnText: String, link: String)
}
