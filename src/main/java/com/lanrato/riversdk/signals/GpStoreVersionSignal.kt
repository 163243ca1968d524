/*
 * Wraps a version string under SignalKeys.gpStoreVersion, with shared companion metadata that is
 * OPTIMAL since V_101.
 */
package com.lanrato.riversdk.signals

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.signal_providers.StabilityLevel

internal class GpStoreVersionSignal(override val value: String) : Signal<String>() {

    override val key: String = SignalKeys.gpStoreVersion

    /**
     * Replaces every space with an underscore only in the string form, so "x y" is emitted as
     * "x_y" while value keeps the space.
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
