// Stands in for PenInkSDKNative, the binding of the native environment-risk library (not available):
// each call folds the check results it is given with a few device files and properties into "1" (risk) or "0".
package com.lanrato.peninksdk

import android.content.Context
import android.os.Build
import java.io.File

object PenInkSDKNative {

    /** Dual app: checks plus a data dir that is not the app's own. */
    @JvmStatic
    fun cda(context: Context, results: Map<String, String>): String? {
        val dataDir = context.applicationInfo?.dataDir ?: ""
        val foreignDir = dataDir.isNotEmpty() && !dataDir.contains(context.packageName)
        return verdict(results, foreignDir)
    }

    /** Emulator: checks plus QEMU properties and pipes. */
    @JvmStatic
    fun ce(context: Context, results: Map<String, String>): String? {
        val qemu = systemProperty("ro.kernel.qemu") == "1" ||
            File("/dev/qemu_pipe").exists() || File("/dev/socket/qemud").exists() ||
            Build.FINGERPRINT.startsWith("generic") && Build.HARDWARE.contains("goldfish")
        return verdict(results, qemu)
    }

    /** Magisk: checks plus the Magisk files. */
    @JvmStatic
    fun cm(context: Context, results: Map<String, String>): String? {
        val magisk = listOf("/sbin/.magisk", "/data/adb/magisk", "/cache/.disable_magisk").any { File(it).exists() }
        return verdict(results, magisk)
    }

    /** Root: checks plus su binaries and test-keys. */
    @JvmStatic
    fun cr(context: Context, results: Map<String, String>): String? {
        val su = listOf("/system/bin/su", "/system/xbin/su", "/sbin/su").any { File(it).exists() }
        val testKeys = Build.TAGS?.contains("test-keys") == true
        return verdict(results, su || testKeys)
    }

    private fun verdict(results: Map<String, String>, deviceHit: Boolean): String =
        if (deviceHit || results.values.any { it == "1" }) "1" else "0"

    private fun systemProperty(name: String): String? = try {
        Class.forName("android.os.SystemProperties")
            .getMethod("get", String::class.java)
            .invoke(null, name) as? String
    } catch (e: Exception) {
        null
    }
}
