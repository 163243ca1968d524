/*
 * Builds the report's signal list in two parts. The fingerprint provider's own signals for the
 * version and stability come first, then the extra signals in the order listed here. Each extra
 * value is computed inside a supplier lambda, and the lambda goes with its metadata to
 * CheckFactory.create. Values come from several places: system properties read through
 * riskDetector, files under /proc and /sys, Build fields, the package manager, system services,
 * Settings.System and SDKInformation.
 */
package com.lanrato.riversdk.signals

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioManager
import android.os.Build
import android.provider.Settings
import android.system.Os
import android.telephony.TelephonyManager
import android.text.format.DateFormat
import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.signal_providers.StabilityLevel
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.DisPlayUtil
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.cpuinfo.parse
import com.lanrato.riversdk.defaults.CheckFactory
import com.lanrato.riversdk.detection.DeviceRiskDetector
import com.lanrato.riversdk.deviceid.DeviceIdResolver
import com.lanrato.riversdk.fingerprint.FingerprintSignalsProvider
import com.lanrato.riversdk.timeout.SafeRunner
import com.lanrato.riversdk.utils.AppContextWrapper
import java.io.File
import java.util.Locale

/**
 * Signals sent in the fingerprint report: the fingerprint's own signals, then the device, app and
 * settings signals that the version and stability admit. Each of those is read on its own, bounded
 * by [SafeRunner]; a read that fails or overruns leaves only its own signal out.
 */
class FingerprintReportSignalsProvider(
    private val fpSignalsProvider: FingerprintSignalsProvider,
    private val context: Context,
    private val riskDetector: DeviceRiskDetector,
    private val deviceIds: DeviceIdResolver,
) {

    /**
     * Returns a new list on each call; nothing is cached, so every call reads the device again.
     */
    fun getReportSignals(version: Fingerprinter.Version, stabilityLevel: StabilityLevel): List<Signal<*>> {
        // A local generic helper that passes the outer version and stabilityLevel to every read. A
        // failed or timed-out run ends in Result.onFailure, where it is logged under TAG and
        // turned into null.
        fun <T> read(metadata: Signal.SignalMetadata, supplier: () -> Signal<T>): Signal<T>? =
            SafeRunner.safeWithTimeout { CheckFactory.create(version, stabilityLevel, metadata, supplier) }
                .onFailure { LogHelper.w(TAG, "signal read failed: $it") }.getOrNull()

        // One content resolver, shared by the three Settings.System reads below.
        val resolver = context.contentResolver
        // The `+` joins the provider's list with the non-null reads. listOfNotNull removes the
        // nulls, so a failed signal leaves no gap and no placeholder.
        return fpSignalsProvider.getSignals(version, stabilityLevel) + listOfNotNull(
            read(BoardPlatformSignal.metadata) { BoardPlatformSignal(riskDetector.prop("ro.board.platform").orEmpty()) },
            read(BootIdSignal.metadata) { BootIdSignal(File("/proc/sys/kernel/random/boot_id").readText().trim()) },
            read(BootloaderSignal.metadata) { BootloaderSignal(Build.BOOTLOADER.orEmpty()) },
            read(BuildRootQemuSignal.metadata) { BuildRootQemuSignal(riskDetector.prop("ro.kernel.qemu").orEmpty()) },
            read(CpuCoreCountSignal.metadata) { CpuCoreCountSignal(parse(File("/proc/cpuinfo").readText()).processors.size) },
            read(CpuMaxFreqSignal.metadata()) { CpuMaxFreqSignal(cpuMaxFreq()) },
            read(DeviceBrandSignal.metadata) { DeviceBrandSignal(Build.BRAND.orEmpty()) },
            read(FontScaleSignal.metadata) { FontScaleSignal(context.resources.configuration.fontScale.toString()) },
            read(FsidSignal.metadata) { FsidSignal(Os.statvfs(context.filesDir.path).f_fsid.toString()) },
            read(GlesVersionSignal.metadata()) {
                // glEsVersion is the OpenGL ES version text the device reports, for example "3.2".
                GlesVersionSignal(context.getSystemService(ActivityManager::class.java).deviceConfigurationInfo.glEsVersion)
            },
            read(GpServiceVersionSignal.metadata) { GpServiceVersionSignal(versionName("com.google.android.gms")) },
            read(GpStoreVersionSignal.metadata) { GpStoreVersionSignal(versionName("com.android.vending")) },
            read(GpidSignal.metadata) { GpidSignal(SDKInformation.getInstance().gpid) },
            read(GsfIdSignal.metadata()) { GsfIdSignal(deviceIds.gsfIdValue().asString()) },
            read(InstallTimeSignal.METADATA) {
                // firstInstallTime of the host app itself, as epoch milliseconds in text form.
                InstallTimeSignal(context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime.toString())
            },
            read(KeyHashSignal.METADATA) { KeyHashSignal(AppContextWrapper.getKeyHash(context)) },
            read(NetTypeSignal.METADATA) { NetTypeSignal(SDKInformation.getInstance().netType) },
            read(OperatorSignal.METADATA) {
                // A device without a TelephonyManager gives null here, and the signal reports an
                // empty string.
                OperatorSignal(context.getSystemService(TelephonyManager::class.java)?.networkOperatorName.orEmpty())
            },
            read(RatioSignal.metadata()) {
                // Sorting puts the shorter side first, so the ratio is the same in portrait and
                // landscape and is at least 1. For example, 1080x2400 gives 2400 / 1080 = 2.22.
                val size = DisPlayUtil.getRealScreenSize(context).sorted()
                // Locale.US keeps the decimal separator a dot whatever the device locale, so the
                // same screen always gives the same text.
                RatioSignal(String.format(Locale.US, "%.2f", size[1].toFloat() / size[0]))
            },
            read(RingtoneSourceSignal.metadata) {
                // Settings.System.getString returns null for an unset key, which reports as an
                // empty string. The same holds for the brightness and timeout reads below.
                RingtoneSourceSignal(Settings.System.getString(resolver, Settings.System.RINGTONE).orEmpty())
            },
            read(ScreenBrightnessSignal.metadata) {
                ScreenBrightnessSignal(Settings.System.getString(resolver, Settings.System.SCREEN_BRIGHTNESS).orEmpty())
            },
            read(ScreenOffTimeoutSignal.metadata()) {
                ScreenOffTimeoutSignal(Settings.System.getString(resolver, Settings.System.SCREEN_OFF_TIMEOUT).orEmpty())
            },
            read(TimeFormatSignal.METADATA) { TimeFormatSignal(if (DateFormat.is24HourFormat(context)) "24" else "12") },
            read(UsbStateSignal.METADATA) { UsbStateSignal(riskDetector.prop("sys.usb.state").orEmpty()) },
            read(VolumeSignal.METADATA) {
                // Current volume of the system stream, as an integer on the device's own volume
                // scale.
                VolumeSignal(context.getSystemService(AudioManager::class.java).getStreamVolume(AudioManager.STREAM_SYSTEM))
            },
        )
    }

    /** Highest cpuinfo_max_freq over the cores, -1 where the kernel lists none. */
    private fun cpuMaxFreq(): Long =
        File("/sys/devices/system/cpu").listFiles { f -> f.name.matches(Regex("cpu\\d+")) }.orEmpty()
            .map { File(it, "cpufreq/cpuinfo_max_freq") }.filter { it.exists() }
            .maxOfOrNull { it.readText().trim().toLong() } ?: -1L

    /** Version name of an installed package, empty when it is not installed. */
    private fun versionName(packageName: String): String = try {
        // A null versionName also reports as empty. Exceptions other than NameNotFoundException
        // reach the enclosing read, which drops only that signal.
        context.packageManager.getPackageInfo(packageName, 0).versionName.orEmpty()
    } catch (e: PackageManager.NameNotFoundException) {
        ""
    }

    companion object {
        /**
         * Log tag for failed signal reads.
         */
        private const val TAG = "FpReportSignals"
    }
}
