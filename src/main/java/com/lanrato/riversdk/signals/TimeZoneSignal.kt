/*
 * Wraps a time zone string as the "timeZone" signal; unlike the other UNIQUE signals in this
 * package, it is also marked kernel-based.
 */
package com.lanrato.riversdk.signals

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.signal_providers.StabilityLevel

class TimeZoneSignal(override val value: String) : Signal<String>() {
    companion object {
        const val KEY = "timeZone"
        val METADATA = SignalMetadata(
            Fingerprinter.Version.V_101, null, StabilityLevel.UNIQUE
        )
    }

    override val metadata = METADATA
    override val key get() = KEY
    override val isKernelBasedSignal = true

    /**
     * Returned as given, without normalising.
     */
    override fun stringValue(): String {
        return value
    }
}
