/*
 * Wraps an operator string as the "operator" signal, rated UNIQUE.
 */
package com.lanrato.riversdk.signals

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.signal_providers.StabilityLevel

class OperatorSignal(override val value: String) : Signal<String>() {
    companion object {
        const val KEY = "operator"
        val METADATA = SignalMetadata(
            Fingerprinter.Version.V_101, null, StabilityLevel.UNIQUE
        )
    }

    /**
     * Every instance shares this one companion object, built when the companion is first
     * initialised.
     */
    override val metadata = METADATA
    override val key get() = KEY

    override fun stringValue(): String {
        return value
    }
}
