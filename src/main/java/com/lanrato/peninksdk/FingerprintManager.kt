/*
 * Singleton entry point that lazily builds one shared Fingerprinter and forwards each request to
 * it, passing the result to a ResultCallback. Every public method other than getSdkVersion first
 * calls ensureFingerprinter, so the instance is built from the context of the first such call and
 * reused afterwards. Only getReportInfo can call onFailure.
 */
package com.lanrato.peninksdk

import android.content.Context
import com.lanrato.peninksdk.signal_providers.StabilityLevel
import com.lanrato.riversdk.callback2.ResultCallback

object FingerprintManager {

    /**
     * Set once by ensureFingerprinter and kept for the life of the process; contexts passed on
     * later calls are not used to rebuild it.
     */
    private var fingerprinter: Fingerprinter? = null

    private fun ensureFingerprinter(context: Context) {
        // Check and creation are not synchronized, so concurrent first calls may each reach
        // FingerprinterFactory.create.
        if (fingerprinter == null) {
            fingerprinter = FingerprinterFactory.create(context)
        }
    }

    fun getFingerprint(
        context: Context,
        version: Fingerprinter.Version = Fingerprinter.Version.V_101,
        stabilityLevel: StabilityLevel = StabilityLevel.STABLE,
        callback: ResultCallback<String>,
    ) {
        ensureFingerprinter(context)
        // Whatever string the fingerprinter produces goes straight to onSuccess; no failure path
        // exists here.
        fingerprinter!!.getFingerprint(version, stabilityLevel) {
            callback.onSuccess(it)
        }
    }

    fun getSdkVersion(): String {
        return "1.1.3"
    }

    fun getReportInfo(
        context: Context,
        version: Fingerprinter.Version = Fingerprinter.Version.V_101,
        stabilityLevel: StabilityLevel = StabilityLevel.UNIQUE,
        callback: ResultCallback<Map<String, String>>,
    ) {
        ensureFingerprinter(context)
        // An empty map is reported through onFailure instead of being delivered as an empty
        // success.
        fingerprinter!!.collectReportInfo(version, stabilityLevel) { reportInfo ->
            if (reportInfo.isEmpty()) {
                callback.onFailure("Fingerprint report info is empty!")
                return@collectReportInfo
            }
            callback.onSuccess(reportInfo)
        }
    }

    //兼容指纹只传入版本号
    fun getFingerprintForVersion(
        context: Context,
        version: Fingerprinter.Version = Fingerprinter.Version.V_101,
        callback: ResultCallback<String>,
    ) {
        ensureFingerprinter(context)
        fingerprinter!!.getDeviceId(version) {
            // Unlike getReportInfo, no emptiness check: the visitorId() value is passed to
            // onSuccess as is.
            val visitorIdOrEmpty = it.visitorId()
            callback.onSuccess(visitorIdOrEmpty)
        }
    }

    fun getSignalMap(
        context: Context,
        version: Fingerprinter.Version = Fingerprinter.Version.V_101,
        stabilityLevel: StabilityLevel = StabilityLevel.UNIQUE,
        callback: ResultCallback<Map<String, String>>,
    ) {
        ensureFingerprinter(context)
        fingerprinter!!.getSignalMap(version, stabilityLevel) {
            callback.onSuccess(it)
        }
    }
}
