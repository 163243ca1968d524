/*
 * Wraps a string under SignalKeys.buildRootQemu, and stringValue returns it verbatim. Metadata
 * comes from the companion object, so all instances share one SignalMetadata: OPTIMAL stability,
 * since V_101, with no until version.
 */
package com.lanrato.riversdk.signals

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.signal_providers.StabilityLevel

internal class BuildRootQemuSignal(override val value: String) : Signal<String>() {

    override val key: String = SignalKeys.buildRootQemu

    override fun stringValue(): String = value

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
