/*
 * Shows a web popup for a TriggerPopupInfo in one of two ways. showPopupInActivity turns the
 * configured link into a login URL and opens it in a separate activity. createPopupView instead
 * takes an SDKWebView from the pool, binds a GlobalSDKPopupJSMethod bridge to it as sdkCtrl and
 * loads the same URL in place. Both paths throw if config or popupLink is null.
 */
package com.lanrato.riversdk.globalpopup

import android.app.Activity
import android.content.Context
import com.lanrato.riversdk.core.popup.TriggerPopupInfo
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.core.webveiew.WebViewPool
import com.lanrato.riversdk.global.popup.GlobalSDKPopupJSMethod
import com.lanrato.riversdk.popup2.PopupManager
import com.lanrato.riversdk.urlparams.WebViewLauncher

/**
 * 简单弹窗基类：GlobalPopupMgrV2基类
 */
abstract class BaseWebPopup: PopupManager() {

    override fun showPopupInActivity(activity: Activity?, triggerPopupInfo: TriggerPopupInfo) {
        val popupLink = triggerPopupInfo.config?.popupLink!!

        // 构建完整的URL
        val finalUrl = WebViewLauncher.buildLoginUrl(popupLink)

        // 创建Intent
        val intent = WebViewLauncher.createWebViewIntent(
            activity,
            finalUrl,
            getWebContentViewClassName(),
            null
        )
        startPopupActivity(activity, triggerPopupInfo, intent, finalUrl)
    }

    override fun createPopupView(context: Context?, triggerPopupInfo: TriggerPopupInfo): SDKWebView {
        val popupLink = triggerPopupInfo.config?.popupLink!!
        // 构建完整的URL
        val finalUrl = WebViewLauncher.buildLoginUrl(originalUrl = popupLink)
        // Falls back to the manager's activity and throws if both are null.
        val ctx = context ?: getActivity()!!
        // 从WebViewPool获取WebView
        val webView = WebViewPool.getInstance().acquireWebView<SDKWebView>(
            context = ctx,
            tag = getWebViewTag(triggerPopupInfo.tcaActionId),
            keepAlive = true
        )
        // The bridge gets the web view before it is registered, so calls from the page's
        // JavaScript can reach the view.
        GlobalSDKPopupJSMethod(triggerPopupInfo = triggerPopupInfo,popupMgr = this).run {
            this.webView = webView
            webView.addJavascriptInterface(this, "sdkCtrl")
        }
        webView.loadUrl(finalUrl)
        return webView
    }

    protected open fun getWebContentViewClassName(): String = "com.lanrato.riversdk.global.popup.GlobalPopupWebContentView"
}
