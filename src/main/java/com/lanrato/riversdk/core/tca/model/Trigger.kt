package com.lanrato.riversdk.core.tca.model

/**
 * One entry of the server's "taList": which event fires which TCA action. Equality uses the
 * constructor fields only, so weight and stage may change while the trigger sits in a list or map.
 */
data class Trigger(
    val tcaActionId: Int = 0,
    val tcaAction: String = "",
    val eventType: String = "",
    val eventName: String = "",
    val eventValue: String = "",
    val isLock: Boolean = false,
    val greenChannel: Boolean = false
) {
    /** Position in the server list. */
    var weight: Int = 0

    /** Stage whose reply delivered this trigger. */
    var stage: Int = 0

    /** A trigger needs an action and an event name. */
    fun isValid(): Boolean = tcaAction.isNotEmpty() && eventName.isNotEmpty()

    /** Green-channel triggers run without asking the server first. */
    fun isGreenChannel(): Boolean = greenChannel

    /**
     * Matches on the event name; an empty eventValue matches any value. The event type is not
     * compared.
     */
    fun match(eventType: String, eventName: String, eventValue: String): Boolean {
        if (this.eventName != eventName) return false
        return this.eventValue.isEmpty() || this.eventValue == eventValue
    }
}
