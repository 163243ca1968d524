/*
 * Carries the system version string as the "sysVersion" signal, rated OPTIMAL and marked
 * kernel-based through the overridden flag.
 */
package com.lanrato.riversdk.signals

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.signal_providers.StabilityLevel

class SysVersionSignal(override val value: String) : Signal<String>() {
    companion object {
        const val KEY = "sysVersion"
        val METADATA = SignalMetadata(
            Fingerprinter.Version.V_101, null, StabilityLevel.OPTIMAL
        )
    }

    override val metadata = METADATA
    override val key get() = KEY
    override val isKernelBasedSignal = true

    /**
     * Returned verbatim, with none of the normalising ModelSignal applies.
     */
    override fun stringValue(): String {
        return value
    }
}
