/*
 * Wraps an Int core count as a signal keyed by SignalKeys.cpuCoreCnt. Its STABLE metadata, valid
 * from V_101, is shared by all instances through the companion.
 */
package com.lanrato.riversdk.signals

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.signal_providers.StabilityLevel

internal class CpuCoreCountSignal(override val value: Int) : Signal<Int>() {

    override val key: String = SignalKeys.cpuCoreCnt

    /**
     * Renders the count as decimal text, so 8 becomes "8".
     */
    override fun stringValue(): String = value.toString()

    /**
     * Sets the base flag to true, as DeviceBrandSignal and GpidSignal also do.
     */
    override val isPersistent: Boolean = true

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
