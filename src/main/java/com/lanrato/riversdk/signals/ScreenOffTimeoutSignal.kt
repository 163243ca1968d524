package com.lanrato.riversdk.signals

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.signal_providers.StabilityLevel

/**
 * This class does not override isEnabled, so enablement comes from the Signal base class, unlike
 * the STABLE string signals.
 */
class ScreenOffTimeoutSignal(private val rawValue: String) : Signal<String>() {

    override fun value(): String = rawValue

    override fun stringValue(): String = value()

    override fun metadata(): Signal.SignalMetadata = METADATA

    override fun signalName(): String = "screenOffTimeout"

    companion object {
        /**
         * Marked UNIQUE, unlike the STABLE and OPTIMAL levels of the other signals.
         */
        private val METADATA = Signal.SignalMetadata(
            socVersion = Fingerprinter.Version.V_101,
            description = null,
            stabilityLevel = StabilityLevel.UNIQUE
        )

        fun metadata(): Signal.SignalMetadata = METADATA
    }
}
