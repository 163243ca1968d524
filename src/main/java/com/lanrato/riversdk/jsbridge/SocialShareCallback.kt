/*
 * Passes a share result from an SDKCallback to the page. Code 1 becomes "1" and any other code
 * "0", and the params with their "msg" entry go back as JSParams through the named JS callback.
 * Nothing is tracked, and the presenter is only logged.
 */
package com.lanrato.riversdk.jsbridge

import com.lanrato.riversdk.bridge.JsBridgeBase
import com.lanrato.riversdk.bridge.JsBridgeBase.JsCallback
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.global.webview.model.JSParams
import com.lanrato.riversdk.util.GsonProvider

/**
 * Answers the page's shareToSocialAPP call with the share result.
 */
class SocialShareCallback(
    private val presenter: JsBridgeBase,
    private val jsCallback: JsCallback,
    private val callback: String
) : SDKCallback() {

    override fun onResult(code: Int, params: Map<String, String>?) {
        LogHelper.d(TAG, "onResult presenter=$presenter code=$code params=$params")
        val result = if (code == 1) "1" else "0"
        // A null params map gives null data and an empty message. For example, code 0 with
        // {msg=cancel} replies with result "0" and message "cancel".
        val reply = GsonProvider.getGson().toJson(JSParams(params, result, params?.get(MSG) ?: ""))
        jsCallback.onFinished(callback, reply)
    }

    companion object {
        private const val TAG = "SocialShareCallback"
        private const val MSG = "msg"
    }
}
