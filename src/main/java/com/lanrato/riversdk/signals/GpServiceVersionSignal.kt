/*
 * Wraps a version string under SignalKeys.gpServiceVersion, with companion metadata that is
 * OPTIMAL from V_101.
 */
package com.lanrato.riversdk.signals

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.signal_providers.StabilityLevel

internal class GpServiceVersionSignal(override val value: String) : Signal<String>() {

    override val key: String = SignalKeys.gpServiceVersion

    /**
     * Swaps each space for an underscore and leaves the raw value untouched, so "a b c" is emitted
     * as "a_b_c".
     */
    override fun stringValue(): String = value.replace(" ", "_")

    override val metadata: SignalMetadata
        get() = Companion.metadata

    companion object {
        val metadata = SignalMetadata(
            since = Fingerprinter.Version.V_101,
            until = null,
            stability = StabilityLevel.OPTIMAL
        )
    }
}
