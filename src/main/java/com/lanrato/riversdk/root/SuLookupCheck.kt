/*
 * Wraps the su lookup from DeviceProbe, over the PathRules binary names, as a callable that builds
 * a CheckResult.
 */
package com.lanrato.riversdk.root

import com.lanrato.riversdk.environment.DeviceProbe
import com.lanrato.riversdk.paths.PathRules
import com.lanrato.riversdk.signal.CheckResult

/** Check whether `su` is present on the device. */
internal object SuLookupCheck : () -> CheckResult {

    override fun invoke(): CheckResult {
        val pair = DeviceProbe.probe("su", PathRules.binaryNames().toMutableList())
        // The pair keeps its order here.
        return CheckResult(pair.first, pair.second)
    }

}
