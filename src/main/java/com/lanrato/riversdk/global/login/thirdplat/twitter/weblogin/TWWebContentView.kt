/*
 * Hosts a web page in a WebView taken from a shared pool and watches its navigations for the game
 * deep link. initWebView first runs the parent setup, then reads the deep link prefix from the
 * data bundle and installs a client that checks every URL the page tries to open. A matching URL
 * is not loaded; the activity ends with RESULT_OK and the full URL in the result intent. Any other
 * URL is passed to the parent client's handling.
 */
package com.lanrato.riversdk.global.login.thirdplat.twitter.weblogin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.annotation.RequiresApi
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.core.webveiew.WebViewPool
import com.lanrato.riversdk.global.webview.GlobalWebViewClient
import com.lanrato.riversdk.global.webview.view.GlobalWebContentView

/**
 * 承载网页登录的 WebView 页面，拦截以游戏 deeplink 开头的 URL，
 * 并将其作为 activity result 返回给所在的 Activity
 */
class TWWebContentView(activity: Activity, dataBundle: DataBundle) :
    GlobalWebContentView(activity, dataBundle) {

    override fun createSDKWebView() {
        // The WebView is borrowed from the pool under this view's tag rather than built here.
        sdkWebView = WebViewPool.getInstance().acquireWebView(mActivity, "TWWebContentView")
    }

    override fun initWebView() {
        // Parent setup runs first, so the client set below is the last one applied.
        super.initWebView()
        val gameDeepLink = dataBundle.getStringData("KEY_GAME_DEEP_LINK")
        val client = DeepLinkWebViewClient(mActivity, gameDeepLink)
        sdkWebView.setWebViewClient(client)
        // The client is given the WebView only after being attached to it.
        client.setSDKWebView(sdkWebView)
    }

    private class DeepLinkWebViewClient(context: Context, private val deepLinkUrl: String) :
        GlobalWebViewClient(context, null) {

        private fun openDeepLink(url: String) {
            // The caller reads the matched URL from the "KEY_TW_WEB_DEEP_LINK" extra.
            val resultIntent = Intent()
            resultIntent.putExtra("KEY_TW_WEB_DEEP_LINK", url)
            activity.setResult(Activity.RESULT_OK, resultIntent)
            activity.finish()
        }

        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest
        ): Boolean {
            val url = request.url.toString()
            if (url.startsWith(deepLinkUrl)) {
                openDeepLink(url)
                // Returning true keeps the WebView from loading the deep link itself.
                return true
            }
            return super.shouldOverrideUrlLoading(view, request)
        }

        /**
         * String-based variant of the same check, for WebView versions that call this overload
         * instead of the request-based one.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
            if (url.startsWith(deepLinkUrl)) {
                openDeepLink(url)
                return true
            }
            return super.shouldOverrideUrlLoading(view, url)
        }
    }
}
