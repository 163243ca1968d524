/*
 * Carries the build version string as the kernel-based "deviceBuildVersion" signal, with OPTIMAL
 * stability under version V_101.
 */
package com.lanrato.riversdk.signals

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.signal_providers.StabilityLevel

class BuildVersionSignal(override val value: String) : Signal<String>() {
    companion object {
        const val KEY = "deviceBuildVersion"
        val METADATA = SignalMetadata(
            Fingerprinter.Version.V_101, null, StabilityLevel.OPTIMAL
        )
    }

    /**
     * Points at the shared companion METADATA rather than building a new object per instance.
     */
    override val metadata = METADATA
    override val key get() = KEY
    override val isKernelBasedSignal = true

    override fun stringValue(): String {
        return value
    }
}
