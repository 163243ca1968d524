package com.lanrato.riversdk.signals

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.signal_providers.StabilityLevel
import com.lanrato.riversdk.fingerprint.FingerprintSignalsProvider

/** Signals sent in the fingerprint report: the fingerprint's own signals, key by key. */
class FingerprintReportSignalsProvider(private val fpSignalsProvider: FingerprintSignalsProvider) {

    fun getReportSignals(version: Fingerprinter.Version, stabilityLevel: StabilityLevel): List<Signal<*>> =
        fpSignalsProvider.getSignals(version, stabilityLevel)
}
