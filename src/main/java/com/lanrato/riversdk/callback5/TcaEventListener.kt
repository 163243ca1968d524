/*
 * Listener contract for reporting events: three methods take an action id, an event name, an
 * optional value and an optional URL, and reportEventError adds an error code and message.
 */
package com.lanrato.riversdk.callback5

interface TcaEventListener {
    fun reportPageEvent(tcaActionId: String, eventName: String, eventValue: String?, url: String?)

    fun reportUrlEvent(tcaActionId: String, eventName: String, eventValue: String?, url: String?)

    fun reportEvent(tcaActionId: String, eventName: String, eventValue: String?, url: String?)

    fun reportEventError(
        tcaActionId: String,
        eventName: String,
        eventValue: String?,
        url: String?,
        errorCode: Int,
        errorMsg: String
    )
}
