/*
 * Exposes the build type string as the kernel-based "deviceBuildType" signal with STABLE metadata.
 */
package com.lanrato.riversdk.signals

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.signal_providers.StabilityLevel

class BuildTypeSignal(override val value: String) : Signal<String>() {
    companion object {
        const val KEY = "deviceBuildType"
        val METADATA = SignalMetadata(
            Fingerprinter.Version.V_101, null, StabilityLevel.STABLE
        )
    }

    override val metadata = METADATA
    /**
     * A getter over the companion constant, so callers can read BuildTypeSignal.KEY without an
     * instance.
     */
    override val key get() = KEY
    override val isKernelBasedSignal = true

    override fun stringValue(): String {
        return value
    }
}
