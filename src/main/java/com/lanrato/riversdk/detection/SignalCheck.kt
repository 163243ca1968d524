/*
 * Abstract base for a typed check exposing its value, name, priority and version Info, where
 * removedInVersion may be null.
 */
package com.lanrato.riversdk.detection

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.envrisk.SignalPriority

abstract class SignalCheck<T> {
    abstract fun value(): T

    abstract fun info(): Info

    abstract fun priority(): SignalPriority

    abstract fun name(): String

    data class Info(
        val addedInVersion: Fingerprinter.Version,
        val removedInVersion: Fingerprinter.Version?
    )
}
