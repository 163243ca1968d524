package com.lanrato.riversdk.bridge

import android.app.Activity
import com.lanrato.riversdk.core.webveiew.SDKWebView

/**
 * Base of the presenters behind the JS bridges; replies reach the page through JsCallback.
 */
abstract class JsBridgeBase {

    /** Hands the reply back to the page: the JS function to call and its argument. */
    fun interface JsCallback {
        fun onFinished(jsMethodName: String, params: String?)
    }

    /** Called when a popup page reports it has finished. */
    abstract fun onPopupWindowFinished(activity: Activity, webView: SDKWebView, jsonParams: String?)
}
