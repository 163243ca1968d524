package com.lanrato.riversdk.signals

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.signal_providers.StabilityLevel

/** One device signal: its value, the key it is reported under and its version metadata. */
abstract class Signal<T> {

    abstract val value: T

    abstract val key: String

    abstract val metadata: SignalMetadata

    /** Text form of [value], as hashed and reported. */
    abstract fun stringValue(): String

    open val isPersistent: Boolean = false

    open val isKernelBasedSignal: Boolean = false

    open fun isEnabled(): Boolean = true

    /** Versions a signal belongs to (from [since], before [until]) and how stable it is. */
    data class SignalMetadata(
        val since: Fingerprinter.Version,
        val until: Fingerprinter.Version?,
        val stability: StabilityLevel,
    ) {
        fun covers(version: Fingerprinter.Version): Boolean =
            version >= since && (until == null || version < until)
    }
}
