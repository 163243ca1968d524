/*
 * Produces install-source, time-zone, process and system signals for a fingerprint version, each
 * built from one provider call. Each signal's METADATA is paired with a builder lambda and passed
 * to CheckFactory.create, and only non-null results are kept, so the list holds at most four
 * signals. Each getter caches its signal in a lazy, so a provider is queried once per collector
 * and later calls get the same object.
 */
package com.lanrato.riversdk.detection

import android.content.Context

import androidx.annotation.WorkerThread

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.signal_providers.StabilityLevel
import com.lanrato.riversdk.defaults.CheckFactory
import com.lanrato.riversdk.appdata.AppInfoProvider
import com.lanrato.riversdk.info.DevicePersonalizationInfoProvider
import com.lanrato.riversdk.info.SystemEnvInfoProvider
import com.lanrato.riversdk.signals.InstallSourceSignal
import com.lanrato.riversdk.signals.ProcessSignal
import com.lanrato.riversdk.signals.Signal
import com.lanrato.riversdk.signals.SystemSignal
import com.lanrato.riversdk.signals.TimeZoneSignal

class DeviceSignalCollector(
    private val context: Context,
    private val systemEnvInfoProvider: SystemEnvInfoProvider,
    private val appInfoProvider: AppInfoProvider,
    private val devicePersonalizationInfoProvider: DevicePersonalizationInfoProvider
) {
    @WorkerThread
    fun signals(
        version: Fingerprinter.Version,
        stabilityLevel: StabilityLevel
    ): List<Signal<*>> {
        // Key of each signal paired with a function that builds the signal
        val signalFactories = listOf(
            InstallSourceSignal.METADATA to { installSourceSignal() },
            TimeZoneSignal.METADATA to { timeZoneSignal() },
            ProcessSignal.METADATA to { processSignal() },
            SystemSignal.METADATA to { systemSignal() },
        )
        return when (version) {
            Fingerprinter.Version.V_101 -> {
                // Null factory results are dropped by mapNotNull, so the list can be shorter than
                // the four pairs.
                signalFactories.mapNotNull {
                    CheckFactory.create(version, stabilityLevel, it.first, it.second)
                }
            }

            else -> {
                // Versions other than V_101 yield an empty list without touching any provider.
                listOf()
            }
        }
    }

    /**
     * Kotlin's default lazy is synchronized, so concurrent callers share one instance; if the
     * provider throws, nothing is cached and the next call tries again.
     */
    private val installSourceSignalLazy = lazy { InstallSourceSignal(appInfoProvider.getInstallSource()) }
    private val timeZoneSignalLazy = lazy { TimeZoneSignal(devicePersonalizationInfoProvider.getTimeZone()) }
    private val processSignalLazy = lazy { ProcessSignal(appInfoProvider.getProcessInfo()) }
    private val systemSignalLazy = lazy { SystemSignal(systemEnvInfoProvider.getSystemInfo()) }

    // 获取安装源
    @WorkerThread
    fun installSourceSignal(): InstallSourceSignal = installSourceSignalLazy.value

    // 获取时区
    @WorkerThread
    fun timeZoneSignal(): TimeZoneSignal = timeZoneSignalLazy.value

    // 获取进程信息
    @WorkerThread
    fun processSignal(): ProcessSignal = processSignalLazy.value

    // 获取系统信息
    @WorkerThread
    fun systemSignal(): SystemSignal = systemSignalLazy.value
}
