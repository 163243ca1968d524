package com.lanrato.riversdk.signal

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.envrisk.SignalPriority

/** One named environment check holding its result. */
abstract class SignalCheck<T> {

    abstract fun key(): CheckKey

    abstract fun priority(): SignalPriority

    abstract fun result(): T

    abstract fun name(): String

    /** Versions a check belongs to: from [since] on, and before [until] when that is set. */
    data class CheckKey(
        val since: Fingerprinter.Version,
        val until: Fingerprinter.Version? = null,
    ) {
        fun covers(version: Fingerprinter.Version): Boolean =
            version >= since && (until == null || version < until)
    }
}
