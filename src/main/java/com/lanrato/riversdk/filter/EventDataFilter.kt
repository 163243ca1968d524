package com.lanrato.riversdk.filter

/** Cleans an event's data map in place before it is tracked. */
interface EventDataFilter {
    fun filter(eventName: String?, data: MutableMap<String, Any?>?)
}
