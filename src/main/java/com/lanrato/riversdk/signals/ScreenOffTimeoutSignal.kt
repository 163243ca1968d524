/*
 * Wraps a string as the screenOffTimeout signal, which value and stringValue return unchanged.
 * Unlike the other signals here, its metadata carries UNIQUE stability.
 */
package com.lanrato.riversdk.signals

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.signal_providers.StabilityLevel

class ScreenOffTimeoutSignal(private val rawValue: String) : Signal<String>() {

    override val value: String get() = rawValue

    override fun stringValue(): String = value

    override val metadata: Signal.SignalMetadata = METADATA

    override val key: String = "screenOffTimeout"

    companion object {
        /**
         * The metadata is built once per class and shared by every instance, with no until version
         * set.
         */
        private val METADATA = Signal.SignalMetadata(
            since = Fingerprinter.Version.V_101,
            until = null,
            stability = StabilityLevel.UNIQUE
        )

        fun metadata(): Signal.SignalMetadata = METADATA
    }
}
