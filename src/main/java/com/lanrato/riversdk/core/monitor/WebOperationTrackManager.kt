package com.lanrato.riversdk.core.monitor

import com.lanrato.riversdk.common.log.LogHelper

/**
 * Collects what the user did in SDK web pages (operations pushed by the page and the pages it
 * finished loading) and sends them along with a third-party payment result.
 */
class WebOperationTrackManager private constructor() {

    companion object {
        private const val TAG = "WebOperationTrackManager"
        private const val EVENT_TYPE = "custom_sdk"

        private val INSTANCE by lazy { WebOperationTrackManager() }

        @JvmStatic
        fun getInstance(): WebOperationTrackManager = INSTANCE
    }

    private val operations = mutableListOf<String>()

    private val urls = mutableListOf<String>()

    /** Records a page the web view finished loading; null URLs are ignored. */
    @Synchronized
    fun interceptUrl(url: String?) {
        if (url.isNullOrEmpty()) return
        urls.add(url)
    }

    /** Records one operation the page pushed, as the page's JSON. */
    @Synchronized
    fun addOperation(jsonParams: String?) {
        if (jsonParams.isNullOrEmpty()) return
        operations.add(jsonParams)
    }

    /** Sends the payment result with the recorded operations and pages, then starts afresh. */
    @Synchronized
    fun reportThirdPartPayResult(jsonParams: String?) {
        val params = mapOf(
            "result" to (jsonParams ?: ""),
            "operations" to operations.toList(),
            "urls" to urls.toList()
        )
        LogHelper.d(TAG, "reportThirdPartPayResult $params")
        RiverDataMonitor.getInstance().trackEvent(EVENT_TYPE, "third_part_pay_result", params)
        operations.clear()
        urls.clear()
    }
}
