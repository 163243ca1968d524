/*
 * Carries a ringtone source string as a signal keyed by SignalKeys.ringtoneSource and returns it
 * verbatim from stringValue. All instances share one companion SignalMetadata that is UNIQUE since
 * V_101, with until left null.
 */
package com.lanrato.riversdk.signals

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.signal_providers.StabilityLevel

internal class RingtoneSourceSignal(override val value: String) : Signal<String>() {

    override val key: String = SignalKeys.ringtoneSource

    override fun stringValue(): String = value

    override val metadata: SignalMetadata
        get() = Companion.metadata

    companion object {
        val metadata = SignalMetadata(
            since = Fingerprinter.Version.V_101,
            until = null,
            stability = StabilityLevel.UNIQUE
        )
    }
}
