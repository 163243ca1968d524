/*
 * Wraps an integer volume as the "sysVolume" signal, the only Int-typed signal in this package,
 * rated UNIQUE.
 */
package com.lanrato.riversdk.signals

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.signal_providers.StabilityLevel

class VolumeSignal(override val value: Int) : Signal<Int>() {
    companion object {
        const val KEY = "sysVolume"
        val METADATA = SignalMetadata(
            Fingerprinter.Version.V_101, null, StabilityLevel.UNIQUE
        )
    }

    override val metadata = METADATA
    override val key get() = KEY
    /**
     * Converts with toString, so 7 gives "7" and -1 gives "-1".
     */
    override fun stringValue(): String {
        return value.toString()
    }
}
