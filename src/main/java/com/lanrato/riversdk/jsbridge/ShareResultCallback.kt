/*
 * An SDKCallback for a share started from a web page. Code 1 is tracked as a share of shareType
 * through RiverDataMonitor. Then every result, success or not, is serialized as JSParams and sent
 * to the page callback named at construction.
 */
package com.lanrato.riversdk.jsbridge

import com.lanrato.riversdk.bridge.JsBridgeBase.JsCallback
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.share.SocialType
import com.lanrato.riversdk.global.webview.model.JSParams
import com.lanrato.riversdk.util.GsonProvider

/**
 * Tracks a successful share and answers the page's share call with the result.
 */
class ShareResultCallback(
    private val shareType: SocialType,
    private val jsCallback: JsCallback,
    private val callback: String
) : SDKCallback() {

    override fun onResult(code: Int, params: Map<String, String>?) {
        LogHelper.d(TAG, "onResult shareType=$shareType code=$code params=$params")
        // Only code 1 is success, so trackShare is called only then, always with result "1".
        val result = if (code == 1) "1" else "0"
        if (code == 1) {
            RiverDataMonitor.getInstance().trackShare(shareType, result)
        }
        // params may be null; the data is then null and the message empty. For example, code 0
        // with {msg=fail} replies with result "0" and message "fail".
        val reply = GsonProvider.getGson().toJson(JSParams(params, result, params?.get(MSG) ?: ""))
        jsCallback.onFinished(callback, reply)
    }

    companion object {
        private const val TAG = "ShareResultCallback"
        private const val MSG = "msg"
    }
}
