/*
 * Exposes one emulator signal check per EmulatorDetector probe and assembles them for a requested
 * fingerprint version. Each check property is built on first access by running its detector
 * method, and the lazy delegate then caches it. checks() pairs each check's key with a reference
 * to its property and lets CheckFactory turn those pairs into SignalChecks.
 */
package com.lanrato.riversdk.checks

import androidx.annotation.WorkerThread
import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.riversdk.defaults.CheckFactory
import com.lanrato.riversdk.signal.CheckResult
import com.lanrato.riversdk.signal.SignalCheck

class EmulatorChecker(private val emulatorDetector: EmulatorDetector) {

    /**
     * The getter is marked for worker threads because the first read runs the detector probe
     * synchronously; later reads return the cached check without probing again.
     */
    @get:WorkerThread
    val boardCheck by lazy { BoardCheck(emulatorDetector.board()) }

    @get:WorkerThread
    val bootloaderCheck by lazy { BootloaderCheck(emulatorDetector.bootloader()) }

    @get:WorkerThread
    val filesCheck by lazy { FilesCheck(emulatorDetector.files()) }

    @get:WorkerThread
    val packagesCheck by lazy { PackagesCheck(emulatorDetector.packages()) }

    @get:WorkerThread
    val fingerprintCheck by lazy { FingerprintCheck(emulatorDetector.fingerprint()) }

    @get:WorkerThread
    val hardwareCheck by lazy { HardwareCheck(emulatorDetector.hardware()) }

    @get:WorkerThread
    val kernelQemuCheck by lazy { KernelQemuCheck(emulatorDetector.kernelQemu()) }

    @get:WorkerThread
    val manufacturerCheck by lazy { ManufacturerCheck(emulatorDetector.manufacturer()) }

    @get:WorkerThread
    val buildCheck by lazy { BuildCheck(emulatorDetector.build()) }

    @get:WorkerThread
    val packageIntentFilterCheck: PackageIntentFilterCheck by lazy {
        PackageIntentFilterCheck(
            emulatorDetector.packageIntentFilter()
        )
    }

    @get:WorkerThread
    val pkgReceiverIntentFilterCheck: PkgReceiverIntentFilterCheck by lazy {
        PkgReceiverIntentFilterCheck(
            emulatorDetector.pkgReceiverIntentFilter()
        )
    }

    @get:WorkerThread
    val platformCheck by lazy { PlatformCheck(emulatorDetector.platform()) }

    @get:WorkerThread
    val networkCheck by lazy { NetworkCheck(emulatorDetector.network()) }

    @get:WorkerThread
    val processCheck by lazy { ProcessCheck(emulatorDetector.process()) }

    @get:WorkerThread
    val batteryCheck by lazy { BatteryCheck(emulatorDetector.battery()) }

    @get:WorkerThread
    val baseBandCheck by lazy { BaseBandCheck(emulatorDetector.baseBand()) }

    @WorkerThread
    fun checks(version: Fingerprinter.Version): List<SignalCheck<CheckResult>> {
        // Property references such as ::filesCheck do not invoke the getters, so building this
        // list runs no detector method. The keys come from the companions, which also means no
        // check is created here.
        val checks = listOf(
            FilesCheck.key() to ::filesCheck,
            KernelQemuCheck.key() to ::kernelQemuCheck,
            NetworkCheck.defaultKey() to ::networkCheck,
            HardwareCheck.key() to ::hardwareCheck,
            BuildCheck.defaultKey() to ::buildCheck,
            ManufacturerCheck.key() to ::manufacturerCheck,
            BoardCheck.defaultKey() to ::boardCheck,
            PlatformCheck.defaultKey() to ::platformCheck,
            BaseBandCheck.defaultKey() to ::baseBandCheck,
            FingerprintCheck.key() to ::fingerprintCheck,
            ProcessCheck.defaultKey() to ::processCheck,
            BootloaderCheck.defaultKey() to ::bootloaderCheck,
            BatteryCheck.defaultKey() to ::batteryCheck,
            PackagesCheck.key() to ::packagesCheck,
            PackageIntentFilterCheck.defaultKey() to ::packageIntentFilterCheck,
            PkgReceiverIntentFilterCheck.defaultKey() to ::pkgReceiverIntentFilterCheck,
        )
        return when (version) {
            // As an example, if CheckFactory returned null for two of the 16 pairs, the caller
            // would receive the other 14 checks in their listed order.
            Fingerprinter.Version.V_101 -> checks.mapNotNull { (key, check) ->
                CheckFactory.create(version, key, check)
            }
            else -> emptyList()
        }
    }
}
