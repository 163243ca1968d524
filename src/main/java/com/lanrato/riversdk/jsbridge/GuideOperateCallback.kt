package com.lanrato.riversdk.jsbridge

import com.lanrato.riversdk.bridge.JsBridgeBase.JsCallback
import com.lanrato.riversdk.global.webview.model.JSParams
import com.lanrato.riversdk.guide.GuideManager
import com.lanrato.riversdk.util.GsonProvider

/**
 * Tells the page whether the settings page for its guide step could be opened.
 */
class GuideOperateCallback(
    private val jsCallback: JsCallback,
    private val callback: String
) : GuideManager.OperateCallback {

    override fun onResult(success: Boolean) {
        val reply = GsonProvider.getGson().toJson(JSParams<Any>(null, if (success) "1" else "0", ""))
        jsCallback.onFinished(callback, reply)
    }
}
