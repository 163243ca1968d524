/*
 * Turns the notification permission answer into a JSParams reply, serializes it with Gson and
 * sends it to the page callback named at construction.
 */
package com.lanrato.riversdk.jsbridge

import com.lanrato.riversdk.bridge.JsBridgeBase.JsCallback
import com.lanrato.riversdk.global.webview.model.JSParams
import com.lanrato.riversdk.guide.GuideManager
import com.lanrato.riversdk.util.GsonProvider

/**
 * Tells the page whether notifications are allowed: data "1" or "0".
 */
class NoticePermCallback(
    private val jsCallback: JsCallback,
    private val callback: String
) : GuideManager.NoticePermissionCallback {

    override fun onResult(isEnabled: Boolean) {
        // The second field is always "1", whatever the answer. The permission state travels only
        // in the first field; for example, disabled gives "0".
        val reply = GsonProvider.getGson().toJson(JSParams(if (isEnabled) "1" else "0", "1", ""))
        jsCallback.onFinished(callback, reply)
    }
}
