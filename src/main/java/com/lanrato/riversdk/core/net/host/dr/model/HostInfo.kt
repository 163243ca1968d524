package com.lanrato.riversdk.core.net.host.dr.model

/**
 * One API host with its priority and request state. Priority 9 marks the main host, -1 a brand
 * host in upgrade data.
 */
class HostInfo(var hostPriority: Int, val host: String) {

    /** Requests that failed on this host since its last success. */
    @Volatile
    var failedTimes: Int = 0
        private set

    /** False after a host-upgrade request on this host failed. */
    @Volatile
    private var upgradeSucceeded: Boolean = true

    /** A host stays available until it fails MAX_FAILED_TIMES times in a row. */
    fun isAvailable(): Boolean = failedTimes < MAX_FAILED_TIMES

    fun isMainHost(): Boolean = hostPriority == MAIN_PRIORITY

    /** A host with at least a name and a TLD. */
    fun isValidHost(): Boolean = host.isNotBlank() && host.contains('.')

    fun incrementFailedTimes() {
        failedTimes++
    }

    fun resetFailedTimes() {
        failedTimes = 0
    }

    fun canUseHostUpgrae(): Boolean = upgradeSucceeded

    fun markHostUpgraeStatus(success: Boolean) {
        upgradeSucceeded = success
    }

    override fun toString(): String =
        "HostInfo(host=$host, priority=$hostPriority, failedTimes=$failedTimes, upgradeSucceeded=$upgradeSucceeded)"

    companion object {
        const val MAIN_PRIORITY = 9
        const val MAX_FAILED_TIMES = 3
    }
}
