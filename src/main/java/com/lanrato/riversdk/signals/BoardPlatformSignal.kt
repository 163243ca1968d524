/*
 * Wraps a board platform string as a signal keyed by SignalKeys.deviceBoardPlatform and returns it
 * unchanged from stringValue. Every instance shares one companion SignalMetadata, which is OPTIMAL
 * from V_101 with no until version.
 */
package com.lanrato.riversdk.signals

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.signal_providers.StabilityLevel

internal class BoardPlatformSignal(override val value: String) : Signal<String>() {

    override val key: String = SignalKeys.deviceBoardPlatform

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
