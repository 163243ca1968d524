/*
 * Takes the share panel's outcome and replies to the page through the JS bridge. The callback name
 * is read from the page's original JSON request.
 */
package com.lanrato.riversdk.jsbridge

import com.lanrato.riversdk.bridge.JsBridgeBase.JsCallback
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.global.webview.model.JSParams
import com.lanrato.riversdk.share3.ShareResultCallback
import com.lanrato.riversdk.util.GsonProvider
import org.json.JSONObject

/**
 * Answers the page's showSharePanel call with the result of the share picked in the panel.
 */
class SharePanelCallback(
    private val jsonObject: JSONObject,
    private val jsCallback: JsCallback
) : ShareResultCallback {

    override fun finish(statusCode: Int, params: Map<String, String>) {
        LogHelper.d(TAG, "finish statusCode=$statusCode params=$params")
        // Only status 1 counts as success; every other code becomes "0".
        val result = if (statusCode == 1) "1" else "0"
        // All params go back as data, and the "msg" entry, if present, is repeated as the message.
        // Without msg the message is an empty string.
        val reply = GsonProvider.getGson().toJson(JSParams(params, result, params[MSG] ?: ""))
        // optString gives an empty name when the request had no callback field.
        jsCallback.onFinished(jsonObject.optString(CALLBACK), reply)
    }

    companion object {
        private const val TAG = "SharePanelCallback"
        private const val MSG = "msg"
        private const val CALLBACK = "callback"
    }
}
