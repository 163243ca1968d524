/*
 * Runs emulator and root rules against build fields, system properties, file paths, installed
 * packages, system features and sensors, turning each rule's evidence into a CheckResult through
 * one wrapper. Each rule is a lambda passed to hit, which bounds it with SafeRunner's timeout and
 * maps null or empty evidence, an exception or an overrun to the shared fallback result. Some
 * interface methods reuse another rule, so process reports the sensor rule and network reports the
 * qemu property rule.
 */
package com.lanrato.riversdk.detection

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import com.lanrato.riversdk.checks.EmulatorDetector
import com.lanrato.riversdk.defaults.FallbackResult
import com.lanrato.riversdk.root.RootCheckSource
import com.lanrato.riversdk.signal.CheckResult
import com.lanrato.riversdk.timeout.SafeRunner
import java.io.File

/**
 * Emulator and root rules over the device's build properties, files and packages. Each rule gives
 * "1" with the matching evidence as reason, or "0" with an empty reason.
 */
class DeviceRiskDetector(private val context: Context) : EmulatorDetector, RootCheckSource {

    /** Runs one rule bounded by the default timeout; a rule that throws or overruns gives the fallback result. */
    private fun hit(evidence: () -> String?): CheckResult = SafeRunner.safeWithTimeout {
        // An empty evidence string counts as no hit, so a rule has to return null or non-empty
        // text.
        evidence().let { if (it.isNullOrEmpty()) FallbackResult.value() else CheckResult(it, "1") }
    }.getOrDefault(FallbackResult.value())

    private fun firstFile(paths: List<String>): String? = paths.firstOrNull { File(it).exists() }

    /**
     * Matches substrings of the lowercased value, but the reason keeps the original case.
     * MANUFACTURER "Genymotion" becomes "genymotion", contains "genymotion", and reports
     * "Genymotion". A null value gives null.
     */
    private fun firstMatch(value: String?, markers: List<String>): String? =
        value?.lowercase()?.let { v -> markers.firstOrNull { v.contains(it) } }?.let { "$value" }

    /**
     * Any exception from getPackageInfo, including the not-found one, counts as not installed.
     */
    private fun firstInstalled(packages: List<String>): String? = packages.firstOrNull {
        try {
            context.packageManager.getPackageInfo(it, 0)
            true
        } catch (e: Exception) {
            false
        }
    }

    /** A system property, null where it cannot be read. */
    internal fun prop(name: String): String? = try {
        // Calls the hidden SystemProperties.get(String) by reflection. A result that is not a
        // String also gives null.
        Class.forName("android.os.SystemProperties").getMethod("get", String::class.java)
            .invoke(null, name) as? String
    } catch (e: Exception) {
        null
    }

    // Emulator rules

    override fun pkgReceiverIntentFilter(): CheckResult =
        hit { context.packageManager.queryBroadcastReceivers(Intent("android.intent.action.BOOT_COMPLETED"), 0)
            .firstOrNull { it.activityInfo?.packageName?.let { p -> p in EMULATOR_PACKAGES } == true }
            ?.activityInfo?.packageName }

    override fun manufacturer(): CheckResult = hit { firstMatch(Build.MANUFACTURER, listOf("genymotion", "unknown", "netease")) }

    override fun files(): CheckResult = hit { firstFile(EMULATOR_FILES) }

    /**
     * Hits when nothing handles a dial intent for a tel: URI, and the reason is then the fixed
     * text "no dialer".
     */
    override fun packageIntentFilter(): CheckResult =
        hit { context.packageManager.queryIntentActivities(Intent(Intent.ACTION_DIAL, Uri.parse("tel:123456")), 0)
            .let { if (it.isEmpty()) "no dialer" else null } }

    /**
     * Only the exact value "1" of the global setting counts. Any other value or a missing setting
     * gives no hit.
     */
    override fun emulatorSettings(): CheckResult =
        hit { Settings.Global.getString(context.contentResolver, "emulator")?.takeIf { it == "1" } }

    override fun baseBand(): CheckResult = hit { Build.getRadioVersion().let { if (it.isNullOrEmpty()) "no baseband" else null } }

    override fun bootloader(): CheckResult = hit { firstMatch(Build.BOOTLOADER, listOf("unknown", "nox")) }

    override fun systemProperties(): CheckResult = hit { prop("ro.kernel.qemu")?.takeIf { it == "1" }?.let { "ro.kernel.qemu=1" } }

    override fun fingerprint(): CheckResult = hit { firstMatch(Build.FINGERPRINT, listOf("generic", "vbox", "test-keys")) }

    override fun platform(): CheckResult = hit { firstMatch(prop("ro.board.platform"), listOf("android", "vbox", "ranchu")) }

    override fun build(): CheckResult = hit { firstMatch(Build.MODEL, listOf("google_sdk", "emulator", "android sdk built for", "sdk_gphone")) }

    /** Reported as checkSensorCnt. */
    override fun process(): CheckResult = sensors()

    override fun hardware(): CheckResult = hit { firstMatch(Build.HARDWARE, listOf("goldfish", "ranchu", "vbox86", "nox", "ttvm")) }

    override fun kernelQemu(): CheckResult = hit { firstFile(listOf("/dev/qemu_pipe", "/dev/socket/qemud", "/dev/goldfish_pipe")) }

    /** Reported as checkSysFeaturesSupported: a device with neither camera nor bluetooth. */
    override fun battery(): CheckResult = hit {
        // The list is kept only when neither feature is present, giving "missing
        // android.hardware.camera.any, android.hardware.bluetooth". If either feature is present,
        // there is no hit.
        listOf(PackageManager.FEATURE_CAMERA_ANY, PackageManager.FEATURE_BLUETOOTH)
            .takeIf { f -> f.none { context.packageManager.hasSystemFeature(it) } }?.let { "missing ${it.joinToString()}" }
    }

    override fun board(): CheckResult = hit { firstMatch(Build.BOARD, listOf("unknown", "goldfish", "nox")) }

    /** Reported as checkRootQemu. */
    override fun network(): CheckResult = systemProperties()

    override fun packages(): CheckResult = hit { firstInstalled(EMULATOR_PACKAGES) }

    override fun sensors(): CheckResult {
        val sensors = context.getSystemService(SensorManager::class.java)
        // A missing sensor service is treated like a missing accelerometer.
        return hit { if (sensors?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) "no accelerometer" else null }
    }

    // Root rules

    override fun suBinaryResult(): CheckResult = hit { firstFile(SU_DIRS.map { it + "su" }) }

    /**
     * Appends "/su" to each PATH entry, so PATH "/sbin:/system/bin" checks "/sbin/su" and then
     * "/system/bin/su". An unset PATH gives no hit.
     */
    override fun suExistsResult(): CheckResult =
        hit { System.getenv("PATH")?.split(":")?.map { "$it/su" }?.firstOrNull { File(it).exists() } }

    override fun potDangerousAppsResult(): CheckResult = hit { firstInstalled(DANGEROUS_APPS) }

    override fun rootMgmAppsResult(): CheckResult = hit { firstInstalled(ROOT_APPS) }

    /**
     * Hits on the first of these directories the app can write to.
     */
    override fun sysPathResult(): CheckResult = hit { listOf("/system", "/system/bin", "/system/xbin").firstOrNull { File(it).canWrite() } }

    override fun buildTagsResult(): CheckResult = hit { Build.TAGS?.takeIf { it.contains("test-keys") } }

    /**
     * Property values must match exactly. The first matching pair is reported as "name=value", for
     * example "ro.secure=0".
     */
    override fun dangerousPropsResult(): CheckResult =
        hit { listOf("ro.debuggable" to "1", "ro.secure" to "0").firstOrNull { prop(it.first) == it.second }?.let { "${it.first}=${it.second}" } }

    override fun busyBoxResult(): CheckResult = hit { firstFile(SU_DIRS.map { it + "busybox" }) }

    companion object {
        /**
         * In the path and package lists below, order decides which match becomes the reason, since
         * each rule stops at the first one.
         */
        private val EMULATOR_FILES = listOf(
            "/system/lib/libc_malloc_debug_qemu.so", "/sys/qemu_trace", "/system/bin/qemu-props",
            "/dev/vboxguest", "/system/lib/vboxsf.ko", "/data/data/com.bluestacks.home"
        )
        private val EMULATOR_PACKAGES = listOf(
            "com.bluestacks.appmart", "com.bignox.app.store.hd", "com.mumu.store", "com.microvirt.launcher",
            "com.genymotion.superuser"
        )
        /**
         * Each entry ends in "/", so appending "su" or "busybox" yields a full path.
         */
        private val SU_DIRS = listOf("/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/", "/data/local/bin/", "/system/sd/xbin/", "/su/bin/")
        private val ROOT_APPS = listOf("com.topjohnwu.magisk", "eu.chainfire.supersu", "com.noshufou.android.su", "com.koushikdutta.superuser", "me.weishu.kernelsu")
        private val DANGEROUS_APPS = listOf("de.robv.android.xposed.installer", "com.saurik.substrate", "com.chelpus.lackypatch", "com.dimonvideo.luckypatcher")
    }
}
