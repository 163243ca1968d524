package com.lanrato.riversdk.listener

/** Told the new API host each time the host in use changes. */
fun interface HostChangeListener {
    fun onHostChanged(host: String?)
}
