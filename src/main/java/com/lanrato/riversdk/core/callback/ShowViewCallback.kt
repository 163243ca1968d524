package com.lanrato.riversdk.core.callback

/**
 * Told when an SDK web view (user center, FAQ, link) is shown and dismissed. It sits in the
 * WEBVIEW slot of [SDKCallbackInstance], so it is an [SDKCallback] whose result is unused.
 */
abstract class ShowViewCallback : SDKCallback() {
    abstract fun onViewShow()

    abstract fun onViewDismiss()

    override fun onResult(code: Int, params: Map<String, String>?) {}
}
