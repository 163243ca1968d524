/*
 * Serves fingerprint requests by running the collector's work on the TaskExecutor worker and
 * calling the listener from that worker thread. Each method calls one or more collector methods
 * that return a Result, logs any failure through the log extension, and then falls back to an
 * empty string or empty map. A failure therefore still reaches the listener, as an empty value
 * rather than an error. collectReportInfo merges three collector results into one map.
 */
package com.lanrato.peninksdk

import com.lanrato.peninksdk.signal_providers.StabilityLevel
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.executor.TaskExecutor
import com.lanrato.riversdk.hashing.Hasher
import com.lanrato.riversdk.signals.SignalKeys

/** Runs each request on a worker thread and hands the result to the listener there. */
internal class DefaultFingerprinter(
    private val collector: FingerprintSignalCollector,
    private val hasher: Hasher,
) : Fingerprinter {

    /**
     * Hashes through collector.legacyHash with the injected hasher; a failed hash gives the
     * listener an empty string.
     */
    override fun getFingerprint(version: Fingerprinter.Version, stabilityLevel: StabilityLevel, listener: (String) -> Unit) =
        onWorker { listener(collector.legacyHash(version, stabilityLevel, hasher).log("fingerprint").getOrDefault("")) }

    /** Fingerprint signals, device ids and the environment-risk report in one map. */
    override fun collectReportInfo(version: Fingerprinter.Version, stabilityLevel: StabilityLevel,
                                   listener: (Map<String, String>) -> Unit) = onWorker {
        // Filled in a fixed order: signals, then device ids, then the env-risk report. A later put
        // replaces an earlier value under the same key, so the env-risk report wins any key clash.
        val info = HashMap<String, String>()
        collector.collectSignalMap(version, stabilityLevel).log("signals").getOrNull()?.let { info.putAll(it) }
        // A failed part is skipped, so the map holds only what succeeded; if all three fail the
        // listener gets an empty map.
        collector.collectDeviceIds(version).log("ids").getOrNull()?.let {
            info[SignalKeys.deviceUUID] = it.deviceId
            info[SignalKeys.gsfID] = it.gsfId
            info[SignalKeys.androidID] = it.androidId
            info[SignalKeys.drmID] = it.mediaDrmId
            info[SignalKeys.gaID] = it.gaId
        }
        collector.collectEnvRiskReport(version, stabilityLevel).log("env risk").getOrNull()?.let { info.putAll(it) }
        listener(info)
    }

    override fun getDeviceId(version: Fingerprinter.Version, listener: (Fingerprinter.DeviceIdResult) -> Unit) =
        onWorker {
            // Only deviceId of the collected ids is used; a failure gives a result with an empty
            // visitor id.
            listener(Fingerprinter.DeviceIdResult(collector.collectDeviceIds(version).log("ids").getOrNull()?.deviceId ?: ""))
        }

    override fun getSignalMap(version: Fingerprinter.Version, stabilityLevel: StabilityLevel,
                              listener: (Map<String, String>) -> Unit) =
        onWorker { listener(collector.collectSignalMap(version, stabilityLevel).log("signals").getOrDefault(emptyMap())) }

    /**
     * The caller's thread returns at once; the result arrives later on the executor's thread.
     */
    private fun onWorker(block: () -> Unit) = TaskExecutor.getInstance().execute { block() }

    /**
     * onFailure returns the same Result, so getOrNull and getOrDefault after it still see the
     * failure.
     */
    private fun <T> Result<T>.log(what: String): Result<T> = onFailure { LogHelper.e(TAG, "$what failed: $it") }

    companion object {
        private const val TAG = "Fingerprinter"
    }
}
