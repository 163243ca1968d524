/*
 * Wraps a gpid string under SignalKeys.gpid and returns it unchanged from stringValue. Metadata is
 * one companion object that is OPTIMAL from V_101.
 */
package com.lanrato.riversdk.signals

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.signal_providers.StabilityLevel

internal class GpidSignal(override val value: String) : Signal<String>() {

    override val key: String = SignalKeys.gpid

    override fun stringValue(): String = value

    /**
     * Flags this signal as persistent by overriding the base default with true.
     */
    override val isPersistent: Boolean = true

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
