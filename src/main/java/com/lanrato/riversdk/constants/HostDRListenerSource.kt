package com.lanrato.riversdk.constants

import com.lanrato.riversdk.listener.HostChangeListener

/** Keeps the listeners told when the API host in use changes. */
interface HostDRListenerSource {

    fun addListener(hostChangeListener: HostChangeListener)

    fun removeListener(hostChangeListener: HostChangeListener)
}
