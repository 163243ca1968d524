package com.lanrato.riversdk.core.webveiew.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.core.webveiew.WebViewActivity
import com.lanrato.riversdk.core.webveiew.WebViewPool
import com.lanrato.riversdk.core.webveiew.view.IContentView
import java.net.URLEncoder

/**
 * Opens SDK pages: in WebViewActivity, in a plain web view set as an activity's content, or in the
 * system browser. WebViewLauncher extends it with the page URLs of the SDK.
 */
open class WebViewUtil {

    /** Pages whose URL WebViewLauncher builds. */
    enum class WebType {
        FAQ,
        RECHARGE,
        SELECT_RECHARGE,
        ACCOUNT,
        NOTIFICATION_FUNCTION,
        FLOATVIEW_MENU,
        WRITE_USER_INFO
    }

    companion object {
        protected const val TAG = "WebViewUtil"

        /** Content view, bridge and bridge name used when a page is opened by URL alone. */
        const val DEFAULT_CONTENT_VIEW_PATH = "com.lanrato.riversdk.global.webview.view.GlobalWebContentView"
        const val DEFAULT_JS_METHOD_CLASS_PATH = "com.lanrato.riversdk.global.webview.model.GlobalJSMethod"

        /**
         * Turns a parameter map into a URL: the "url" entry is the address and every other entry
         * becomes an encoded query parameter. Null values are left out.
         */
        @JvmStatic
        fun parseMap2URLString(params: Map<String, String?>?): String {
            if (params == null) {
                return ""
            }
            val base = params["url"] ?: ""
            val query = params.entries
                .filter { it.key != "url" && it.value != null }
                .joinToString("&") { it.key + "=" + URLEncoder.encode(it.value, "UTF-8") }
            if (query.isEmpty()) {
                return base
            }
            val separator = when {
                base.isEmpty() || base.endsWith("?") || base.endsWith("&") -> ""
                base.contains("?") -> "&"
                else -> "?"
            }
            return base + separator + query
        }

        /**
         * Opens the URL in WebViewActivity with the default content view.
         */
        @JvmStatic
        fun openWebView(activity: Activity?, url: String) {
            if (activity == null) {
                LogHelper.e(TAG, "openWebView without activity, url = $url")
                return
            }
            val intent = Intent(activity, WebViewActivity::class.java)
            intent.putExtra(WebViewActivity.KEY_URL, url)
            intent.putExtra(WebViewActivity.KEY_CONTENT_VIEW_PATH, DEFAULT_CONTENT_VIEW_PATH)
            intent.putExtra(WebViewActivity.KEY_JS_METHOD_CLASS_PATH, DEFAULT_JS_METHOD_CLASS_PATH)
            intent.putExtra(WebViewActivity.KEY_INJECT_OBJECT_NAME, IContentView.DEFAULT_INJECT_OBJECT_NAME)
            activity.startActivity(intent)
        }

        /**
         * Opens the URL in the system browser.
         */
        @JvmStatic
        fun openBrowser(context: Context?, url: String?) {
            if (context == null || url.isNullOrEmpty()) {
                LogHelper.e(TAG, "openBrowser context = $context url = $url")
                return
            }
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                LogHelper.e(TAG, "openBrowser no browser for $url", e)
            }
        }

        /**
         * Shows the URL in a web view that becomes the activity's whole content.
         */
        @JvmStatic
        fun loadUrl(activity: Activity, url: String?) {
            val webView: SDKWebView = WebViewPool.getInstance().acquire(activity)
            activity.setContentView(webView)
            if (!url.isNullOrEmpty()) {
                webView.loadUrl(url)
            }
        }

        /**
         * Blank and script addresses (the blank page a pooled view is reset to, for example) are
         * not real page loads.
         */
        @JvmStatic
        fun isIgnoredUrl(url: String?): Boolean {
            return url.isNullOrBlank() || url.startsWith("about:") || url.startsWith("javascript:")
        }
    }
}
