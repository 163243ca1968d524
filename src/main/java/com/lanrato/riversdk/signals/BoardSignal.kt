/*
 * Wraps a device board string as the "deviceBoard" signal with STABLE stability under version
 * V_101, keeping the inherited kernel-based setting.
 */
package com.lanrato.riversdk.signals

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.signal_providers.StabilityLevel

class BoardSignal(override val value: String) : Signal<String>() {
    companion object {
        const val KEY = "deviceBoard"
        /**
         * Built once in the companion and shared by every instance.
         */
        val METADATA = SignalMetadata(
            Fingerprinter.Version.V_101, null, StabilityLevel.STABLE
        )
    }

    override val metadata = METADATA
    override val key get() = KEY

    /**
     * Returns the constructor value as is, with no trimming or escaping.
     */
    override fun stringValue(): String {
        return value
    }
}
