/*
 * Builds a signal check that flags the app when it is debuggable and the package manager names no
 * installer for it. The result is computed once, under a timeout, when signal() is called.
 */
package com.lanrato.riversdk.repack

import android.content.Context
import android.content.pm.ApplicationInfo
import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.envrisk.SignalPriority
import com.lanrato.riversdk.defaults.FallbackResult
import com.lanrato.riversdk.signal.CheckResult
import com.lanrato.riversdk.signal.SignalCheck
import com.lanrato.riversdk.timeout.SafeRunner

/** Repacking: a debuggable build of the app that was not installed from a store. */
class RepackingChecker(private val context: Context) {

    fun signal(version: Fingerprinter.Version): SignalCheck<CheckResult>? {
        // Versions the key does not cover get no check, so callers must handle null.
        if (!KEY.covers(version)) return null
        val result = SafeRunner.safeWithTimeout {
            val debuggable = (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
            val installer = try {
                @Suppress("DEPRECATION")
                context.packageManager.getInstallerPackageName(context.packageName)
            } catch (e: Exception) {
                // A failing installer lookup counts as no installer.
                null
            }
            // A detection gives the reason "debuggable" with value "1"; any other case gives an
            // empty reason with "0".
            if (debuggable && installer == null) CheckResult("debuggable", "1") else CheckResult("", "0")
        }.getOrDefault(FallbackResult.value())
        return object : SignalCheck<CheckResult>() {
            override fun key(): CheckKey = KEY
            override fun priority(): SignalPriority = SignalPriority.MAXIMUM
            // The result was fixed when the check was built, so every call returns that same
            // value.
            override fun result(): CheckResult = result
            override fun name(): String = "checkRepacking"
        }
    }

    private companion object {
        val KEY = SignalCheck.CheckKey(Fingerprinter.Version.V_101)
    }
}
