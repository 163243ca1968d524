/*
 * Wraps the device brand string under SignalKeys.deviceBrand and returns it unchanged from
 * stringValue. All instances share one companion metadata object that is STABLE since V_101.
 */
package com.lanrato.riversdk.signals

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.signal_providers.StabilityLevel

internal class DeviceBrandSignal(override val value: String) : Signal<String>() {

    override val key: String = SignalKeys.deviceBrand

    override fun stringValue(): String = value

    /**
     * Marks this signal as persistent, unlike most other signals here, which keep the base class
     * value.
     */
    override val isPersistent: Boolean = true

    override val metadata: SignalMetadata
        get() = Companion.metadata

    companion object {
        val metadata = SignalMetadata(
            since = Fingerprinter.Version.V_101,
            until = null,
            stability = StabilityLevel.STABLE
        )
    }
}
