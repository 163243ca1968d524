/*
 * Builds each root signal from a RootCheckSource on first request and caches it, then assembles
 * the signals into a list for a requested Fingerprinter version. Each accessor reads one Lazy, so
 * the detector method behind it runs only when that signal is first needed. checksFor hands the
 * accessors to CheckFactory.create as lambdas and keeps the non-null results. Every public method
 * is marked @WorkerThread, since any first access may run detector work.
 */
package com.lanrato.riversdk.root

import androidx.annotation.WorkerThread
import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.riversdk.defaults.CheckFactory
import com.lanrato.riversdk.signal.CheckResult
import com.lanrato.riversdk.signal.SignalCheck

/**
 * requires [androidx.annotation.WorkerThread] access
 */
class RootCheckFactory(private val rootDetector: RootCheckSource) {

    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls run each detector method
     * once; if that method throws, nothing is cached and the next access retries it.
     */
    private val rootMgmAppsLazy: Lazy<RootMgmAppsCheck> = lazy { RootMgmAppsCheck(rootDetector.rootMgmAppsResult()) }
    private val potDangerousAppsLazy: Lazy<CheckPotDangerousApps> = lazy { CheckPotDangerousApps(rootDetector.potDangerousAppsResult()) }
    private val buildTagsLazy: Lazy<CheckBuildTags> = lazy { CheckBuildTags(rootDetector.buildTagsResult()) }
    private val dangerousPropsLazy: Lazy<CheckDangerousProps> = lazy { CheckDangerousProps(rootDetector.dangerousPropsResult()) }

    private val busyBoxLazy: Lazy<CheckBusyBoxBinary> = lazy { CheckBusyBoxBinary(rootDetector.busyBoxResult()) }
    private val suBinaryLazy: Lazy<SuBinaryCheck> = lazy { SuBinaryCheck(rootDetector.suBinaryResult()) }
    private val suExistsLazy: Lazy<SuExistsCheck> = lazy { SuExistsCheck(rootDetector.suExistsResult()) }
    private val sysPathLazy: Lazy<CheckSysPathPermissions> = lazy { CheckSysPathPermissions(rootDetector.sysPathResult()) }

    @WorkerThread
    fun dangerousProps(): CheckDangerousProps {
        return dangerousPropsLazy.value
    }

    @WorkerThread
    fun potDangerousApps(): CheckPotDangerousApps {
        return potDangerousAppsLazy.value
    }

    @WorkerThread
    fun sysPathPermissions(): CheckSysPathPermissions {
        return sysPathLazy.value
    }

    @WorkerThread
    fun rootMgmAppsCheck(): RootMgmAppsCheck {
        return rootMgmAppsLazy.value
    }

    @WorkerThread
    fun suBinaryCheck(): SuBinaryCheck {
        return suBinaryLazy.value
    }

    @WorkerThread
    fun suExistsCheck(): SuExistsCheck {
        return suExistsLazy.value
    }

    @WorkerThread
    fun buildTags(): CheckBuildTags {
        return buildTagsLazy.value
    }

    @WorkerThread
    fun checksFor(version: Fingerprinter.Version): List<SignalCheck<CheckResult>> {
        // Pairs each key with a lambda rather than a value, so checksFor itself triggers no
        // detector call; this list's order is the order of the returned checks.
        val suppliers = listOf(
            RootMgmAppsCheck.key() to { rootMgmAppsCheck() },
            CheckPotDangerousApps.key() to { potDangerousApps() },
            CheckBuildTags.key() to { buildTags() },
            CheckDangerousProps.key() to { dangerousProps() },
            CheckBusyBoxBinary.key() to { busyBoxBinary() },
            SuBinaryCheck.key() to { suBinaryCheck() },
            SuExistsCheck.key() to { suExistsCheck() },
            CheckSysPathPermissions.key() to { sysPathPermissions() }
        )
        // Only V_101 produces checks; any other version returns an empty list without touching the
        // detector.
        return when (version) {
            Fingerprinter.Version.V_101 -> {
                // Entries for which CheckFactory.create returns null are dropped, so with eight
                // suppliers the result holds zero to eight checks, kept in supplier order.
                suppliers.mapNotNull { CheckFactory.create<CheckResult>(version, it.first, it.second) }
            }
            else -> emptyList()
        }
    }

    @WorkerThread
    fun busyBoxBinary(): CheckBusyBoxBinary {
        return busyBoxLazy.value
    }
}
