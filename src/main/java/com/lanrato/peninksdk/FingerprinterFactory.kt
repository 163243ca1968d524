/*
 * Builds the object graph behind a Fingerprinter from one Context and returns it as a
 * DefaultFingerprinter. A few objects are created once and shared. fpSignals feeds both the
 * collector and the report-signal provider. riskDetector feeds the report provider and the root
 * and emulator checks. deviceIds feeds the report provider and the collector. Building the graph
 * also calls init on the AppInfoProvider singleton, which reads the installing store and the
 * stored install id. Each call builds a new graph, apart from that singleton.
 */
package com.lanrato.peninksdk

import android.content.Context
import com.lanrato.riversdk.appdata.AppInfoProvider
import com.lanrato.riversdk.checks.EmulatorChecker
import com.lanrato.riversdk.detection.DetectionCollector
import com.lanrato.riversdk.detection.DeviceRiskDetector
import com.lanrato.riversdk.detection.DeviceSignalCollector
import com.lanrato.riversdk.deviceid.DeviceIdResolver
import com.lanrato.riversdk.envcheck2.ContextSignalDetector
import com.lanrato.riversdk.envcheck2.DualAppChecker
import com.lanrato.riversdk.fingerprint.FingerprintSignalsProvider
import com.lanrato.riversdk.hashing.DefaultHasher
import com.lanrato.riversdk.hooks.FridaChecker
import com.lanrato.riversdk.idproviders.AndroidIdProvider
import com.lanrato.riversdk.idproviders.GaIdProvider
import com.lanrato.riversdk.idproviders.GsfIdProvider
import com.lanrato.riversdk.idproviders.MediaDrmIdProvider
import com.lanrato.riversdk.info.DevicePersonalizationInfoProvider
import com.lanrato.riversdk.info.SystemEnvInfoProvider
import com.lanrato.riversdk.magisk.ContextMagiskDetector
import com.lanrato.riversdk.magisk.MagiskCheckSet
import com.lanrato.riversdk.repack.RepackingChecker
import com.lanrato.riversdk.root.RootCheckFactory
import com.lanrato.riversdk.signals.FingerprintReportSignalsProvider

/** Wires the signal providers and checkers of one device into a [Fingerprinter]. */
object FingerprinterFactory {

    /**
     * Lets Java callers write FingerprinterFactory.create(context) without going through INSTANCE.
     */
    @JvmStatic
    fun create(context: Context): Fingerprinter {
        // Every provider gets the application context; the passed context is used only when
        // applicationContext returns null.
        val app = context.applicationContext ?: context
        val fpSignals = FingerprintSignalsProvider()
        val riskDetector = DeviceRiskDetector(app)
        // The GSF and Android id providers read through the content resolver. getDeviceId and the
        // report map take their ids from this one resolver.
        val deviceIds = DeviceIdResolver(
            GsfIdProvider(app.contentResolver),
            AndroidIdProvider(app.contentResolver),
            MediaDrmIdProvider(),
            GaIdProvider(app),
        )
        // Arguments are positional, so their order must match FingerprintSignalCollector's
        // constructor. DetectionCollector groups the root, emulator, dual-app, repacking, Magisk
        // and Frida checks. DeviceSignalCollector groups the system, app and personalization info.
        val collector = FingerprintSignalCollector(
            null,
            fpSignals,
            FingerprintReportSignalsProvider(fpSignals, app, riskDetector, deviceIds),
            deviceIds,
            DetectionCollector(
                app,
                RootCheckFactory(riskDetector),
                EmulatorChecker(riskDetector),
                DualAppChecker(ContextSignalDetector(app)),
                RepackingChecker(app),
                MagiskCheckSet(ContextMagiskDetector(app)),
                FridaChecker(),
            ),
            DeviceSignalCollector(
                app,
                SystemEnvInfoProvider(),
                AppInfoProvider.getInstance().also { it.init(app) },
                DevicePersonalizationInfoProvider(),
            ),
        )
        // This hasher is the one getFingerprint passes to collector.legacyHash.
        return DefaultFingerprinter(collector, DefaultHasher())
    }
}
