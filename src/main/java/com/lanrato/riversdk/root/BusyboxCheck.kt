/*
 * Wraps the busybox lookup from DeviceProbe as a callable that builds a CheckResult.
 */
package com.lanrato.riversdk.root

import com.lanrato.riversdk.environment.DeviceProbe
import com.lanrato.riversdk.paths.PathRules
import com.lanrato.riversdk.signal.CheckResult

/** Check whether `busybox` is present on the device. */
internal object BusyboxCheck : () -> CheckResult {

    override fun invoke(): CheckResult {
        // A mutable copy of the PathRules name list is passed to the probe.
        val pair = DeviceProbe.probe("busybox", PathRules.binaryNames().toMutableList())
        return CheckResult(pair.first, pair.second)
    }

}
