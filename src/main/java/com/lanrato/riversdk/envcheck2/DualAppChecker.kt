/*
 * Wraps a DualAppDetector's private-file and storage-path checks as signal checks for the V_101
 * fingerprint version. Each detector call runs at most once, on first access through a lazy
 * property, and later calls reuse the same wrapped result.
 */
package com.lanrato.riversdk.envcheck2

import androidx.annotation.WorkerThread
import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.riversdk.defaults.CheckFactory
import com.lanrato.riversdk.signal.CheckResult
import com.lanrato.riversdk.signal.SignalCheck

class DualAppChecker(
    private val dualAppDetector: DualAppDetector
) {
    private val privateFileCheckValue by lazy { PrivateFileCheck(dualAppDetector.checkPrivateFilePath()) }
    private val storagePathCheckValue by lazy { StoragePathCheck(dualAppDetector.checkStoragePath()) }

    @WorkerThread
    fun storagePathCheck() = storagePathCheckValue

    @WorkerThread
    fun signalChecks(version: Fingerprinter.Version): List<SignalCheck<CheckResult>> {
        val checks = listOf(
            PrivateFileCheck.checkKey() to ::privateFileCheck,
            StoragePathCheck.checkKey() to ::storagePathCheck,
        )
        // Only V_101 yields checks; CheckFactory.create may return null for a pair, and mapNotNull
        // drops it.
        return when (version) {
            Fingerprinter.Version.V_101 -> {
                checks.mapNotNull { (key, factory) ->
                    CheckFactory.create(version, key, factory)
                }
            }

            else -> emptyList()
        }
    }

    @WorkerThread
    fun privateFileCheck() = privateFileCheckValue
}
