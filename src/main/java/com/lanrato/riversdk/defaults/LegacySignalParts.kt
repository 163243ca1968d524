/*
 * Splits the signals from FingerprintSignalsProvider into device, browser, app and network groups
 * by signal key, so the legacy fingerprint can hash each group on its own. Each group method asks
 * the provider for a fresh list filtered by version and stability level, then keeps the keys of
 * its group. The network group takes every key outside the three named sets, so a newly added
 * signal lands there by default.
 */
package com.lanrato.riversdk.defaults

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.signal_providers.StabilityLevel
import com.lanrato.riversdk.fingerprint.FingerprintSignalsProvider
import com.lanrato.riversdk.fingerprint.FingerprintingSignal
import com.lanrato.riversdk.signals.BoardSignal
import com.lanrato.riversdk.signals.BuildIdSignal
import com.lanrato.riversdk.signals.BuildTagsSignal
import com.lanrato.riversdk.signals.BuildTypeSignal
import com.lanrato.riversdk.signals.BuildVersionSignal
import com.lanrato.riversdk.signals.ManufacturerSignal
import com.lanrato.riversdk.signals.ModelSignal
import com.lanrato.riversdk.signals.SysVersionSignal

/** The four signal groups the legacy fingerprint hashes one by one. */
object LegacySignalParts {

    private val deviceKeys = setOf(BoardSignal.KEY, ManufacturerSignal.KEY, ModelSignal.KEY)
    private val browserKeys = setOf(BuildVersionSignal.KEY, SysVersionSignal.KEY)
    private val appKeys = setOf(BuildIdSignal.KEY, BuildTagsSignal.KEY, BuildTypeSignal.KEY)

    /**
     * Keeps the provider's order. A signal that the version or stability level drops is simply
     * absent from its group, which can leave a group empty.
     */
    private fun part(provider: FingerprintSignalsProvider, version: Fingerprinter.Version,
                     level: StabilityLevel, keep: (String) -> Boolean): List<FingerprintingSignal<*>> =
        provider.getSignals(version, level).filter { keep(it.key) }

    /**
     * The version and system version signals, which the provider takes from Build.DISPLAY and
     * Build.VERSION.RELEASE.
     */
    fun browserSignals(provider: FingerprintSignalsProvider, version: Fingerprinter.Version, level: StabilityLevel) =
        part(provider, version, level) { it in browserKeys }

    fun deviceSignals(provider: FingerprintSignalsProvider, version: Fingerprinter.Version, level: StabilityLevel) =
        part(provider, version, level) { it in deviceKeys }

    fun appSignals(provider: FingerprintSignalsProvider, version: Fingerprinter.Version, level: StabilityLevel) =
        part(provider, version, level) { it in appKeys }

    /** Everything not in the other three groups. */
    fun networkSignals(provider: FingerprintSignalsProvider, version: Fingerprinter.Version, level: StabilityLevel) =
        part(provider, version, level) { it !in deviceKeys && it !in browserKeys && it !in appKeys }
}
