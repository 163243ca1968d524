/*
 * Wraps a key hash string as the "keyhash" signal, rated UNIQUE, with the inherited kernel-based
 * setting.
 */
package com.lanrato.riversdk.signals

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.signal_providers.StabilityLevel

class KeyHashSignal(override val value: String) : Signal<String>() {
    companion object {
        /**
         * All lowercase, unlike the camel-case keys of the other signals; changing it changes what
         * key reports.
         */
        const val KEY = "keyhash"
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
