/*
 * Builds the Magisk binary and apps signals from a MagiskDetector and hands them out by
 * fingerprint version. Each check calls the detector only on first access and then caches it, so
 * repeated calls to checksFor reuse the same objects.
 */
package com.lanrato.riversdk.magisk

import androidx.annotation.WorkerThread
import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.riversdk.defaults.CheckFactory
import com.lanrato.riversdk.signal.CheckResult
import com.lanrato.riversdk.signal.SignalCheck
import com.lanrato.riversdk.signal.SignalCheck.CheckKey

class MagiskCheckSet(private val magiskDetector: MagiskDetector) {
    /**
     * Uses Kotlin's default synchronized lazy mode, so worker threads that race here share a
     * single fromSystem call.
     */
    private val binaryLazy: MagiskBinaryCheck by lazy {
        MagiskBinaryCheck(value = magiskDetector.fromSystem())
    }

    private val appsLazy: MagiskAppsCheck by lazy {
        MagiskAppsCheck(value = magiskDetector.fromContext())
    }

    @WorkerThread
    fun binaryCheck(): MagiskBinaryCheck {
        return binaryLazy
    }

    @WorkerThread
    fun appsCheck(): MagiskAppsCheck {
        return appsLazy
    }

    @WorkerThread
    fun checksFor(version: Fingerprinter.Version): List<SignalCheck<CheckResult>> {
        // Each supplier is a function, so CheckFactory.create decides per key whether a check is
        // built. mapNotNull drops any entry for which it returns null.
        val specs = listOf<Pair<CheckKey, () -> SignalCheck<CheckResult>>>(
            MagiskBinaryCheck.defaultKey() to { binaryCheck() },
            MagiskAppsCheck.defaultKey() to { appsCheck() },
        )
        return when (version) {
            Fingerprinter.Version.V_101 -> {
                specs.mapNotNull { (key, supplier) -> CheckFactory.create(version, key, supplier) }
            }
            else -> emptyList()
        }
    }
}
