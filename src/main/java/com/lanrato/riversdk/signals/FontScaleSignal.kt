/*
 * Carries the font scale as a String rather than a number under SignalKeys.fontScale, so
 * stringValue passes the caller's text through untouched. Shared companion metadata marks it
 * UNIQUE from V_101.
 */
package com.lanrato.riversdk.signals

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.signal_providers.StabilityLevel

internal class FontScaleSignal(override val value: String) : Signal<String>() {

    override val key: String = SignalKeys.fontScale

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
