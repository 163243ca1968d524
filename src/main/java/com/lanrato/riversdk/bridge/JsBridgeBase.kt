package com.lanrato.riversdk.bridge

import android.app.Activity
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.purchase.PurchaseBusiness

/**
 * Base of the presenters behind the JS bridges; replies reach the page through JsCallback.
 */
abstract class JsBridgeBase {

    /** The purchase business that store purchases started from a page go through; set by the host. */
    var purchaseBusiness: PurchaseBusiness? = null

    /** Hands the reply back to the page: the JS function to call and its argument. */
    fun interface JsCallback {
        fun onFinished(jsMethodName: String, params: String?)
    }

    /** Called when a popup page reports it has finished. */
    abstract fun onPopupWindowFinished(activity: Activity, webView: SDKWebView, jsonParams: String?)
}
