package com.lanrato.riversdk.core.webveiew.model

import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.core.webveiew.SDKWebView

/**
 * Base of the objects injected into pages with addJavascriptInterface.
 */
open class SDKJSMethod : BaseJSMethod() {

    private var extraData: DataBundle? = null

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
