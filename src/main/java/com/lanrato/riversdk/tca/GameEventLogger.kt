package com.lanrato.riversdk.tca

import com.lanrato.riversdk.callback4.EventTracker

/**
 * Hands a game event to the TCA core; events that fire no action go back to the tracker.
 */
object GameEventLogger {

    @JvmStatic
    fun handleEvent(eventType: String?, eventName: String, eventValue: String, tracker: EventTracker) {
        GlobalTcaCoreMgrV2.trigger(eventType ?: "", eventName, eventValue, tracker)
    }
}
