/*
 * Holds the build tags string as the "deviceBuildTags" signal; its metadata pairs version V_101
 * with STABLE, and isKernelBasedSignal is overridden to true.
 */
package com.lanrato.riversdk.signals

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.signal_providers.StabilityLevel

class BuildTagsSignal(override val value: String) : Signal<String>() {
    companion object {
        const val KEY = "deviceBuildTags"
        /**
         * The second argument is null here, as in every signal in this package shown.
         */
        val METADATA = SignalMetadata(
            Fingerprinter.Version.V_101, null, StabilityLevel.STABLE
        )
    }

    override val metadata = METADATA
    override val key get() = KEY
    override val isKernelBasedSignal = true

    override fun stringValue(): String {
        return value
    }
}
