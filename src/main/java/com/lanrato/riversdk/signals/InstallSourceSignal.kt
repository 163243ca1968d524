/*
 * Represents the app install source string as the "appInstallSource" signal with UNIQUE stability;
 * it does not override isKernelBasedSignal, so it keeps the inherited value.
 */
package com.lanrato.riversdk.signals

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.signal_providers.StabilityLevel

class InstallSourceSignal(override val value: String) : Signal<String>() {
    companion object {
        const val KEY = "appInstallSource"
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
