/*
 * Shared placeholder results returned when a check or the device info cannot be produced.
 */
package com.lanrato.riversdk.defaults

import com.lanrato.riversdk.envcheck.DeviceInfo
import com.lanrato.riversdk.signal.CheckResult

/** Results used when a check cannot run. */
object FallbackResult {

    /**
     * An empty reason with "0" is also the no-hit result DeviceRiskDetector gives.
     */
    private val defaultValue = CheckResult("", "0")
    private val defaultDeviceInfo = DeviceInfo("-1", "-1", "-1", "-1", "-1", "-1")

    fun value(): CheckResult = defaultValue

    fun defaultDeviceInfo(): DeviceInfo = defaultDeviceInfo
}
