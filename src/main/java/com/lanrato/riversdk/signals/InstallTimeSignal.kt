/*
 * Stores the app install time as a string under "appInstallTime", rated UNIQUE.
 */
package com.lanrato.riversdk.signals

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.signal_providers.StabilityLevel

class InstallTimeSignal(override val value: String) : Signal<String>() {
    companion object {
        const val KEY = "appInstallTime"
        val METADATA = SignalMetadata(
            Fingerprinter.Version.V_101, null, StabilityLevel.UNIQUE
        )
    }

    override val metadata = METADATA
    override val key get() = KEY

    /**
     * The time is reported exactly as given; any formatting must happen before construction.
     */
    override fun stringValue(): String {
        return value
    }
}
