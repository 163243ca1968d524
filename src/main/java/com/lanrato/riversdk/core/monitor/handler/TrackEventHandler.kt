/*
 * Every public overload funnels into the private record, which forwards to
 * RiverDataMonitor.trackEvent. Overloads without a type pass "", and those without data pass null,
 * which the monitor logs as an empty map.
 */
package com.lanrato.riversdk.core.monitor.handler

import com.lanrato.riversdk.core.monitor.RiverDataMonitor

/**
 * Takes the game's tracked events; this base records each through RiverDataMonitor, subclasses
 * add their own handling on top.
 */
open class TrackEventHandler {

    private fun record(eventType: String, eventName: String, data: Map<String, Any?>?) {
        RiverDataMonitor.getInstance().trackEvent(eventType, eventName, data)
    }

    open fun trackEvent(eventType: String, eventName: String, data: Map<String, Any?>?) = record(eventType, eventName, data)

    /**
     * The value goes under the key eventValue, matching the monitor's own fallback for game
     * events.
     */
    open fun trackGameEvent(eventType: String, eventName: String, eventValue: String) {
        record(eventType, eventName, mapOf("eventValue" to eventValue))
    }

    open fun trackEvent(eventName: String) = record("", eventName, null)

    open fun trackEvent(eventType: String, eventName: String) = record(eventType, eventName, null)

    open fun trackEvent(eventName: String, data: Map<String, Any?>?) = record("", eventName, data)
}
