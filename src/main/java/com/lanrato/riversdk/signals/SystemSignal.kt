/*
 * Wraps a system-info string as a signal under SignalKeys.systemInfo. The signal reports the
 * string unchanged as its text and covers every version from V_101 on, at UNIQUE stability.
 */
package com.lanrato.riversdk.signals

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.signal_providers.StabilityLevel

/**
 * Only the value changes between instances; key and metadata come from the companion object.
 */
class SystemSignal(override val value: String) : Signal<String>() {
    companion object {
        const val KEY = SignalKeys.systemInfo
        val METADATA = SignalMetadata(
            Fingerprinter.Version.V_101, null, StabilityLevel.UNIQUE
        )
    }

    override val metadata = METADATA
    override val key get() = KEY

    override fun stringValue(): String {
        return value
    }
}
