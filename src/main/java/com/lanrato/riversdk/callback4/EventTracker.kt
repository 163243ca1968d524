package com.lanrato.riversdk.callback4

import com.lanrato.riversdk.core.tca.model.Trigger

/**
 * Receives the outcome of a game event handed to the TCA core.
 */
interface EventTracker {

    /** The event fired no action, so it is passed on as it came. */
    fun track(eventType: String, eventName: String, eventValue: String)

    /** The trigger matched but its action was not run. */
    fun onTriggerDropped(trigger: Trigger)
}
