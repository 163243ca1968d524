/*
 * Holds the bootloader string as a signal keyed by SignalKeys.bootloader and returns it as-is from
 * stringValue. Its metadata getter returns a single shared companion instance that is STABLE from
 * V_101.
 */
package com.lanrato.riversdk.signals

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.signal_providers.StabilityLevel

internal class BootloaderSignal(override val value: String) : Signal<String>() {

    override val key: String = SignalKeys.bootloader

    override fun stringValue(): String = value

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
