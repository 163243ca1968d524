/*
 * Wraps a build identifier string as the "deviceBuildId" signal, rated OPTIMAL and marked
 * kernel-based through the overridden flag.
 */
package com.lanrato.riversdk.signals

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.signal_providers.StabilityLevel

class BuildIdSignal(override val value: String) : Signal<String>() {
    companion object {
        const val KEY = "deviceBuildId"
        val METADATA = SignalMetadata(
            Fingerprinter.Version.V_101, null, StabilityLevel.OPTIMAL
        )
    }

    override val metadata = METADATA
    override val key get() = KEY
    override val isKernelBasedSignal = true

    /**
     * Passes the stored string through untouched.
     */
    override fun stringValue(): String {
        return value
    }
}
