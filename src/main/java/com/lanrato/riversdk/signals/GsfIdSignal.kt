/*
 * Wraps a string as the gsfID signal, which value and stringValue return unchanged. Its OPTIMAL
 * metadata is valid from V_101 onward and is shared by all instances.
 */
package com.lanrato.riversdk.signals

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.signal_providers.StabilityLevel

class GsfIdSignal(private val rawValue: String) : Signal<String>() {

    override val value: String get() = rawValue

    override fun stringValue(): String = value

    override val metadata: Signal.SignalMetadata = METADATA

    override val key: String = "gsfID"

    companion object {
        private val METADATA = Signal.SignalMetadata(
            Fingerprinter.Version.V_101,
            null,
            StabilityLevel.OPTIMAL
        )

        fun metadata(): Signal.SignalMetadata = METADATA
    }
}
