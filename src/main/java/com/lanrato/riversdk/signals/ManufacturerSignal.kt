/*
 * Holds the manufacturer string as the kernel-based "deviceManu" signal with STABLE metadata.
 */
package com.lanrato.riversdk.signals

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.signal_providers.StabilityLevel

class ManufacturerSignal(override val value: String) : Signal<String>() {
    companion object {
        const val KEY = "deviceManu"
        val METADATA = SignalMetadata(
            Fingerprinter.Version.V_101, null, StabilityLevel.STABLE
        )
    }

    override val metadata = METADATA
    override val key get() = KEY
    override val isKernelBasedSignal = true

    /**
     * Unlike ModelSignal, spaces are kept here, so a value containing spaces is returned with
     * them.
     */
    override fun stringValue(): String {
        return value
    }
}
