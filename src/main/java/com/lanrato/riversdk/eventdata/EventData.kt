/*
 * Plain data holder for an event's name, value and two action identifiers, all optional.
 */
package com.lanrato.riversdk.eventdata

data class EventData(
    val eventName:String?=null,
    val eventValue:String?=null,
    val tcaActionId:String?=null,
    val actionCreateId:String?=null
)
