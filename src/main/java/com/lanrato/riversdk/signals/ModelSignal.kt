/*
 * Holds the device model as the kernel-based "deviceModel" signal with STABLE metadata,
 * normalising its string form.
 */
package com.lanrato.riversdk.signals

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.signal_providers.StabilityLevel

class ModelSignal(override val value: String) : Signal<String>() {
    companion object {
        const val KEY = "deviceModel"
        val METADATA = SignalMetadata(
            Fingerprinter.Version.V_101, null, StabilityLevel.STABLE
        )
    }

    override val metadata = METADATA
    override val key get() = KEY
    override val isKernelBasedSignal = true

    /**
     * Each space becomes an underscore ("A B C" gives "A_B_C"); value itself keeps its spaces, and
     * tabs are left untouched.
     */
    override fun stringValue(): String {
        return value.replace(" ", "_")
    }
}
