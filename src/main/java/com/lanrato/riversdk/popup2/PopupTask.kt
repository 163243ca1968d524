package com.lanrato.riversdk.popup2

import com.lanrato.riversdk.core.popup.TriggerPopupInfo
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.core.webveiew.WebViewPool

/**
 * Popup window for SDKWebView
 * @property [triggerPopupInfo] The trigger popup info
 * @property [state] The preload state of html page
 * @property [preloadTime] The start load time
 * @property [finishLoadTime] The finish load time
 * @property [eventTime] The event time
 * @property [showingTime] The start showing time
 */
class PopupTask(var state: Int, val triggerPopupInfo: TriggerPopupInfo) {

    var preloadTime = 0L
    var finishLoadTime = 0L
    var eventTime = 0L
    var showingTime = 0L
    var loadingTime = 0L
    var sdkWebView: SDKWebView? = null

    override fun toString(): String {
        return "PopupTask(state=$state, preloadTime=$preloadTime, finishLoadTime=$finishLoadTime, loadingTime=$loadingTime, sdkWebViewPresent=${sdkWebView!=null})"
    }

    /**
     * Destroys the web view outright rather than returning it to the pool. Afterwards the task is
     * invalid and holds no web view.
     */
    fun destroy() {
        state = PopupStatus.STATE_INVALID
        sdkWebView?.let {
            WebViewPool.getInstance().destroyWebView(it)
        }
        this.sdkWebView = null
    }

    /**
     * Returns the web view to the pool for reuse instead of destroying it. The task ends invalid
     * either way, so it must not be shown again.
     */
    fun recycle() {
        state = PopupStatus.STATE_INVALID
        sdkWebView?.let {
            WebViewPool.getInstance().release(it)
        }
        this.sdkWebView = null
    }

    @Retention(AnnotationRetention.SOURCE)
    annotation class PopupStatus {
        /**
         * Values rise with progress: idle 0, loaded 5, shown 10. -1 marks a task that has been
         * destroyed or recycled.
         */
        companion object {
            const val STATE_INVALID = -1
            const val STATE_IDLE = 0 //未加载
            const val STATE_READY = 5 //已加载
            const val STATE_SHOWN = 10 //展示
        }
    }
}
