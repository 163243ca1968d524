/*
 * Wraps a string value as the glesVersion signal. Both value and stringValue return it unchanged,
 * and the signal always reports itself as enabled.
 */
package com.lanrato.riversdk.signals

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.signal_providers.StabilityLevel

// stability: STABLE | data-type string
class GlesVersionSignal(private val rawValue: String) : Signal<String>() {

    override val value: String get() = rawValue

    override fun stringValue(): String = value

    override val metadata: Signal.SignalMetadata = METADATA

    override val key: String = "glesVersion"

    override fun isEnabled(): Boolean = true

    companion object {
        private val METADATA = Signal.SignalMetadata(
            since = Fingerprinter.Version.V_101,
            until = null,
            stability = StabilityLevel.STABLE
        )

        /**
         * Returns the same METADATA object that each instance exposes, so no signal needs to be
         * built to read it.
         */
        fun metadata(): Signal.SignalMetadata = METADATA
    }
}
