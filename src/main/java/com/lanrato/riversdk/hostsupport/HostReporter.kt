/*
 * Sends host failover events to RiverDataMonitor under the custom_sdk type, one event name per
 * method: a switch away from a failed host, the host found available, and a host upgrade with its
 * priority.
 */
package com.lanrato.riversdk.hostsupport

import com.lanrato.riversdk.core.monitor.RiverDataMonitor

/** Tracks the host failover's decisions as SDK events. */
object HostReporter {

    private const val TYPE_HOST = "custom_sdk"

    @JvmStatic
    fun reportHostSwitch(newHost: String, failedHost: String, failedTimes: Int) {
        RiverDataMonitor.getInstance().trackEvent(
            TYPE_HOST, "host_switch",
            mapOf("newHost" to newHost, "failedHost" to failedHost, "failedTimes" to failedTimes)
        )
    }

    @JvmStatic
    fun reportAvailableHost(host: String?, checkedHosts: Set<String>) {
        RiverDataMonitor.getInstance().trackEvent(
            TYPE_HOST, "host_available",
            mapOf("host" to host, "checkedHosts" to checkedHosts.joinToString(","))
        )
    }

    @JvmStatic
    fun reportHostUpgrade(priority: Int, host: String) {
        RiverDataMonitor.getInstance().trackEvent(
            TYPE_HOST, "host_upgrade",
            mapOf("host" to host, "priority" to priority)
        )
    }
}
