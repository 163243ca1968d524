/*
 * Wraps screen brightness as a String, not a number, under SignalKeys.screenBrightness, so
 * stringValue returns the caller's text unchanged. The companion supplies shared metadata that is
 * UNIQUE from V_101 with no until version.
 */
package com.lanrato.riversdk.signals

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.signal_providers.StabilityLevel

internal class ScreenBrightnessSignal(override val value: String) : Signal<String>() {

    override val key: String = SignalKeys.screenBrightness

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
