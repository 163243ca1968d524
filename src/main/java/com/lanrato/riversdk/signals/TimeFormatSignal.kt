/*
 * Wraps a time format string as the "time12Or24" signal, rated UNIQUE.
 */
package com.lanrato.riversdk.signals

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.signal_providers.StabilityLevel

class TimeFormatSignal(override val value: String) : Signal<String>() {
    companion object {
        const val KEY = "time12Or24"
        val METADATA = SignalMetadata(
            Fingerprinter.Version.V_101, null, StabilityLevel.UNIQUE
        )
    }

    override val metadata = METADATA
    override val key get() = KEY

    /**
     * The string is not checked against any set of allowed values before being returned.
     */
    override fun stringValue(): String {
        return value
    }
}
