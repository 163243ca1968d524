/*
 * Deprecated popup manager driven by a PopupConfig. showPopup turns the popup link into a login
 * URL and opens it in an activity whose page class comes from the registered UI adapter.
 * createWebView loads the same URL into a pooled SDKWebView bound to a GlobalJSMethod bridge named
 * sdkCtrl.
 */
package com.lanrato.riversdk.globalpopup

import android.app.Activity
import android.content.Context
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.popup.PopupConfig
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.core.webveiew.WebViewPool
import com.lanrato.riversdk.global.webview.model.GlobalJSMethod
import com.lanrato.riversdk.popup2.PopupManagerBase
import com.lanrato.riversdk.resource2.ResourceRegistry
import com.lanrato.riversdk.urlparams.WebViewLauncher

/**
 * 简单弹窗管理，已由GlobalPopupMgrV2取代
 */
@Deprecated("升级为GlobalPopupMgrV2")
object GlobalPopupManager: PopupManagerBase(){
    // 弹窗页面使用的类名
    private fun resolveDefaultTag(): String = ResourceRegistry.getUIAdapter().popupWebViewClassName

    /**
     * 显示Activity
     * @param activity 显示Activity的上下文
     * @param popupConfig 简单弹窗配置
     * @param isNotAllowClose 是否不允许关闭
     */
    override fun showPopup(activity: Activity?, popupConfig: PopupConfig, isNotAllowClose: Boolean) {
        val finalUrl = WebViewLauncher.buildLoginUrl(popupConfig.popupLink)
        val intent = WebViewLauncher.createWebViewIntent(
            activity,
            finalUrl,
            resolveDefaultTag(),
            null
        )
        showPopupWithIntent(activity, intent, finalUrl, isNotAllowClose)
    }

    override fun createWebView(context: Context?, popupConfig: PopupConfig) {
        // 构建完整的URL
        val finalUrl = WebViewLauncher.buildLoginUrl(popupConfig.popupLink)
        // With no supplied context and no current activity, the method returns silently and no web
        // view is created.
        val ctx = context ?: RiverSDKApplicationProxy.getCurrentActivity() ?: return
        // 从WebViewPool获取WebView
        val webView = WebViewPool.getInstance().acquireWebView<SDKWebView>(
            context = ctx,
            tag = "TAG_POPUP_WBVIEW",
            keepAlive = true
        )

        GlobalJSMethod().run {
            this.setWebView(webView)
            webView.addJavascriptInterface(this, "sdkCtrl")
        }

        webView.loadUrl(finalUrl)
    }

}
