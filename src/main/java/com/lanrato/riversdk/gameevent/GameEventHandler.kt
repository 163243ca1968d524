/*
 * Receives game events and, on each tracking call, first passes them to the parent
 * TrackEventHandler while the flag is set, then hands type, name and a string value to
 * GameEventLogger together with this handler. The track entry point works differently: it runs on
 * TaskExecutor and sends the event to the review-dialog check and the per-event purchase message,
 * not to the parent or the logger. The map-based overloads reduce their data to the single string
 * stored under the eventValue key.
 */
package com.lanrato.riversdk.gameevent

import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.monitor.handler.TrackEventHandler
import com.lanrato.riversdk.core.review.GameReviewManager
import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.tca.GameEventLogger
import com.lanrato.riversdk.purchasemsg.PurchaseMsgAction
import com.lanrato.riversdk.executor.TaskExecutor
import com.lanrato.riversdk.callback4.EventTracker

/**
 * 游戏 event 上报处理类
 * 1.  GameReviewManager： app 评论管理
 * 2.  PurchaseMsgAction： 按事件展示内推消息
 */
class GameEventHandler : TrackEventHandler(), EventTracker {
    // 是否同时交给父类进行事件上报
    private val isTrackingEnabled = true

    /**
     * Called only from track's TaskExecutor task, so the current activity is read when the task
     * runs, not when the event was raised.
     */
    private fun reportEvent(eventName: String, eventValue: String?, eventType: String?) {
        val activity = RiverSDKApplicationProxy.getCurrentActivity()

        var innerEventName = eventName
        // Only the review check sees the renamed add_server event; PurchaseMsgAction still gets
        // the original finish_add_server name.
        if ("finish_add_server" == eventName) {
            innerEventName = "add_server"
        }
        GameReviewManager.getInstance().checkShowReviewDialog(activity, innerEventName, eventValue)
        PurchaseMsgAction.showForEvent(activity, eventType, eventName)
    }

    private fun logEvent(eventType: String?, eventName: String, eventValue: String) {
        GameEventLogger.handleEvent(eventType, eventName, eventValue, this)
    }

    /**
     * Reorders the arguments into reportEvent's (name, value, type) order; neither the parent nor
     * logEvent is called on this path.
     */
    override fun track(eventType: String, eventName: String, eventValue: String) {
        TaskExecutor.getInstance().execute { reportEvent(eventName, eventValue, eventType) }
    }


    override fun trackEvent(eventType: String, eventName: String, data: Map<String, Any?>?) {
        if (isTrackingEnabled) {
            super.trackEvent(eventType, eventName, data)
        }
        // A null map, a missing key or a null value all become an empty string; a stored value of
        // 3 becomes "3".
        val eventValue = data?.get("eventValue")?.toString() ?: ""
        logEvent(eventType, eventName, eventValue)
    }


    override fun trackGameEvent(eventType: String, eventName: String, eventValue: String) {
        if (isTrackingEnabled) {
            super.trackGameEvent(eventType, eventName, eventValue)
        }
        logEvent(eventType, eventName, eventValue)
    }

    override fun trackEvent(eventName: String) {
        if (isTrackingEnabled) {
            super.trackEvent(eventName)
        }
        // Overloads without a type or value pass empty strings in their place.
        logEvent("", eventName, "")
    }


    override fun trackEvent(eventType: String, eventName: String) {
        if (isTrackingEnabled) {
            super.trackEvent(eventType, eventName)
        }
        logEvent(eventType, eventName, "")
    }

    override fun trackEvent(eventName: String, data: Map<String, Any?>?) {
        if (isTrackingEnabled) {
            super.trackEvent(eventName, data)
        }
        val eventValue = data?.get("eventValue")?.toString() ?: ""
        logEvent("", eventName, eventValue)
    }

    override fun onTriggerDropped(trigger: Trigger) {

    }

    fun handleTriggerEnd(trigger: Trigger?) {

    }
}
