package com.lanrato.riversdk.core.webveiew.model

import android.app.Activity
import android.content.ContextWrapper
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.core.webveiew.SDKWebView
import java.lang.ref.WeakReference

/**
 * Base of the objects injected into pages with addJavascriptInterface. Holds the web view weakly,
 * so a bridge kept by a page does not keep a destroyed view alive.
 */
open class SDKJSMethod {

    protected var mWebViewWF: WeakReference<SDKWebView?> = WeakReference(null)

    private var extraData: DataBundle? = null

    fun setWebView(webView: SDKWebView?) {
        mWebViewWF = WeakReference(webView)
    }

    fun getWebView(): SDKWebView? = mWebViewWF.get()

    /**
     * The activity the web view is shown in, or null when the view is gone or not in an activity.
     */
    fun getActivity(): Activity? {
        var context = mWebViewWF.get()?.context
        while (context is ContextWrapper) {
            if (context is Activity) {
                return context
            }
            context = context.baseContext
        }
        return null
    }

    fun setExtraData(data: DataBundle?) {
        extraData = data
    }

    fun getExtraData(): DataBundle? = extraData

    /**
     * Calls a page function. When the web view is gone, the callback gets failMsg instead of a result.
     */
    fun invokeJSMethod(
        method: String,
        params: String?,
        failMsg: String? = null,
        callback: ((String?) -> Unit)? = null
    ) {
        val webView = mWebViewWF.get()
        if (webView == null) {
            callback?.invoke(failMsg)
            return
        }
        webView.invokeJSMethod(method, params, callback)
    }
}
