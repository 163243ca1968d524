package com.lanrato.riversdk.defaults

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.signal_providers.StabilityLevel
import com.lanrato.riversdk.signal.SignalCheck
import com.lanrato.riversdk.signals.Signal

/** Builds a check or signal only when it belongs to the requested version. */
object CheckFactory {

    /** Runs [supplier] when [key] covers [version], otherwise returns null without running it. */
    fun <T> create(
        version: Fingerprinter.Version,
        key: SignalCheck.CheckKey,
        supplier: () -> SignalCheck<T>,
    ): SignalCheck<T>? = if (key.covers(version)) supplier() else null

    /**
     * Runs [supplier] when [metadata] covers [version] and the signal is at least as stable as
     * [stabilityLevel], otherwise returns null.
     */
    fun <T> create(
        version: Fingerprinter.Version,
        stabilityLevel: StabilityLevel,
        metadata: Signal.SignalMetadata,
        supplier: () -> Signal<T>,
    ): Signal<T>? =
        if (metadata.covers(version) && metadata.stability atLeastAsStableAs stabilityLevel) supplier() else null
}
