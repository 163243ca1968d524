/*
 * Wraps a CPU max-frequency reading as a Long signal under the key cpuMaxFreq. stringValue gives
 * its decimal text, and the shared metadata marks it OPTIMAL from V_101 with no end version.
 */
package com.lanrato.riversdk.signals

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.signal_providers.StabilityLevel

class CpuMaxFreqSignal(private val rawValue: Long) : Signal<Long>() {

    override val value: Long get() = rawValue

    override fun stringValue(): String = value.toString()

    override val metadata: Signal.SignalMetadata = METADATA

    override val key: String = "cpuMaxFreq"

    override fun isEnabled(): Boolean = true

    companion object {
        private val METADATA = Signal.SignalMetadata(
            Fingerprinter.Version.V_101,
            null,
            StabilityLevel.OPTIMAL
        )

        /**
         * Lets callers read the same metadata instance without creating a signal.
         */
        fun metadata(): Signal.SignalMetadata = METADATA
    }
}
