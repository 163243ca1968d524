/*
 * Wraps an fsid string as a signal keyed by SignalKeys.fsid and returns it unchanged from
 * stringValue. The metadata getter returns one companion instance, which is STABLE since V_101
 * with no until version.
 */
package com.lanrato.riversdk.signals

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.signal_providers.StabilityLevel

internal class FsidSignal(override val value: String) : Signal<String>() {

    override val key: String = SignalKeys.fsid

    override fun stringValue(): String = value

    override val metadata: SignalMetadata
        get() = Companion.metadata

    companion object {
        val metadata = SignalMetadata(
            since = Fingerprinter.Version.V_101,
            until = null,
            stability = StabilityLevel.STABLE
        )
    }
}
