/*
 * Collects signals from the injected providers and turns them into hashes, string maps or
 * detection objects for Fingerprinter. Each public method wraps its work in runCatching, or
 * returns a Result from a method that does, so exceptions from providers or the hasher surface as
 * a failed Result instead of propagating. legacyHash chooses between per-group hashing for older
 * versions and a single flat hash for newer ones. The methods are annotated WorkerThread, so
 * callers are expected to run them off the main thread.
 */
package com.lanrato.peninksdk

import androidx.annotation.WorkerThread
import com.lanrato.peninksdk.signal_providers.StabilityLevel
import com.lanrato.riversdk.defaults.LegacySignalParts
import com.lanrato.riversdk.deviceid.DeviceIdResolver
import com.lanrato.riversdk.detection.DetectionCollector
import com.lanrato.riversdk.detection.DeviceSignalCollector
import com.lanrato.riversdk.envcheck.ConfigInfo
import com.lanrato.riversdk.envcheck.DeviceInfo

import com.lanrato.riversdk.fingerprint.FingerprintSignalsProvider
import com.lanrato.riversdk.fingerprint.FingerprintingSignal
import com.lanrato.riversdk.hashing.Hasher
import com.lanrato.riversdk.signals.FingerprintReportSignalsProvider

/**
 * 指纹信号收集器.
 * 负载实际的指纹信号收集以及各种計算逻辑
 *
 */
class FingerprintSignalCollector(
    private val legacyArgs: Fingerprinter.LegacyArgs?,
    private val fpSignalsProvider: FingerprintSignalsProvider,
    private val fpReportSignalsProvider: FingerprintReportSignalsProvider,
    private val deviceIdSignalsProvider: DeviceIdResolver,
    private val envRiskSignalProvider: DetectionCollector,
    private val envRiskSignalReportProvider: DeviceSignalCollector
) {

    // fingerprint signal collector
    fun getFpSignalsProvider(): FingerprintSignalsProvider {
        return fpSignalsProvider
    }

    @Volatile
    private var cachedDeviceInfo: ConfigInfo? = null

    @Volatile
    private var cachedEnvRiskInfo: DeviceInfo? = null

    @Volatile
    private var cachedReportInfo: Map<String, String>? = null

    /**
     * 收集各种signal 然后计算hash值
     */
    @WorkerThread
    fun legacyHash(version: Fingerprinter.Version, stabilityLevel: StabilityLevel, hasher: Hasher): Result<String> {
        // Below minNonLegacyVersion, browser, device, app and network signals are hashed as four
        // separate groups, and the four hashes are concatenated in that order and hashed again;
        // reordering the groups changes every legacy fingerprint.
        return if (version < Fingerprinter.Version.Companion.minNonLegacyVersion()) {
            runCatching {
                val hash = hasher.hash(
                    listOf(
                        hashSignals(hasher, LegacySignalParts.browserSignals(fpSignalsProvider, version, stabilityLevel)),
                        hashSignals(hasher, LegacySignalParts.deviceSignals(fpSignalsProvider, version, stabilityLevel)),
                        hashSignals(hasher, LegacySignalParts.appSignals(fpSignalsProvider, version, stabilityLevel)),
                        hashSignals(hasher, LegacySignalParts.networkSignals(fpSignalsProvider, version, stabilityLevel))
                    ).joinToString(separator = "")
                )
                hash
            }
        } else {
            // hashFingerprintSignals already returns a Result, so this branch needs no extra
            // runCatching.
            hashFingerprintSignals(fpSignalsProvider.getSignals(version, stabilityLevel), hasher)
        }
    }

    /**
     * 收集设备id signals
     */
    @WorkerThread
    fun collectDeviceIds(version: Fingerprinter.Version): Result<ConfigInfo> {
        return runCatching {
            // Arguments are positional, so their order must match the ConfigInfo constructor; an
            // exception from any one of the five lookups fails the whole Result.
            ConfigInfo(
                deviceIdSignalsProvider.resolve(version).asString(),
                deviceIdSignalsProvider.gsfIdValue().asString(),
                deviceIdSignalsProvider.androidIdValue().asString(),
                deviceIdSignalsProvider.mediaDrmIdValue().asString(),
                deviceIdSignalsProvider.gaIdValue().asString(),
            )
        }
    }

    @WorkerThread
    fun collectSignalMap(version: Fingerprinter.Version, stabilityLevel: StabilityLevel): Result<Map<String, String>> {
        return runCatching {
            // associate keeps the last value when two signals share a key, so a duplicate key
            // silently replaces the earlier entry.
            fpReportSignalsProvider.getReportSignals(version, stabilityLevel).associate {
                it.key to it.stringValue()
            }
        }
    }

    private fun hashSignals(hasher: Hasher, fingerprintingSignals: List<FingerprintingSignal<*>>): String {
        // Signal strings are joined in list order with no separator and hashed once, so the output
        // depends on both the order and the exact text of each signal.
        return hasher.hash(fingerprintingSignals.joinToString(separator = "") { it.stringValue() })
    }

    /**
     * 指纹信号哈希计算
     */
    @WorkerThread
    fun hashFingerprintSignals(fingerprintingSignals: List<FingerprintingSignal<*>>, hasher: Hasher): Result<String> {
        return runCatching {
            hashSignals(hasher, fingerprintingSignals)
        }
    }

    /**
     * 收集用来计算环境风险值的 signals
     */
    @WorkerThread
    fun collectEnvRiskInfo(version: Fingerprinter.Version): Result<DeviceInfo> {
        return runCatching {
            // Detection runs again on every call; no cached result is consulted here.
            envRiskSignalProvider.collect(version)
        }
    }

    /**
     * 收集用来上报的环境风险信号
     */
    @WorkerThread
    fun collectEnvRiskReport(version: Fingerprinter.Version, stabilityLevel: StabilityLevel): Result<Map<String, String>> {
        return runCatching {
            // The provider's signals are converted to a mutable map first, so the detection
            // results below can be added to it.
            envRiskSignalReportProvider.signals(version, stabilityLevel).associate {
                it.key to it.stringValue()
            }.toMutableMap().apply {
                // Detection is run again here, independent of any earlier collectEnvRiskInfo call;
                // if it throws, the whole report becomes a failed Result.
                val detectionResult = envRiskSignalProvider.collect(version)
                // These puts come after the provider's entries, so any provider signal already
                // using one of these envr keys is overwritten by the detection result.
                put("envr1", detectionResult.rootDetectionResult)
                put("envr3", detectionResult.dualAppDetectionResult)
                put("envr2", detectionResult.emuDetectionResult)
                put("envr6", detectionResult.fridaDetectionResult)
                put("envr5", detectionResult.magiskDetectionResult)
                put("envr4", detectionResult.repackingDetectionResult)
            }
        }
    }

}
