/*
 * Builds an environment signal that reports whether Frida is present, for the fingerprinter
 * versions KEY covers. Under SafeRunner's timeout it checks for a server file in /data/local/tmp
 * and scans this process's memory map for "frida". If that run fails, it uses FallbackResult's
 * value. The result is computed once, and an anonymous SignalCheck returns it at maximum priority.
 */
package com.lanrato.riversdk.hooks

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.envrisk.SignalPriority
import com.lanrato.riversdk.defaults.FallbackResult
import com.lanrato.riversdk.signal.CheckResult
import com.lanrato.riversdk.signal.SignalCheck
import com.lanrato.riversdk.timeout.SafeRunner
import java.io.File

/** Frida: its server file or its agent mapped into this process. */
class FridaChecker {

    fun signal(version: Fingerprinter.Version): SignalCheck<CheckResult>? {
        // Versions that KEY does not cover get null, and no file is read.
        if (!KEY.covers(version)) return null
        val result = SafeRunner.safeWithTimeout {
            val server = File("/data/local/tmp/frida-server").exists()
            val mapped = try {
                // useLines closes the file after reading, and the first line mentioning frida ends
                // the scan. A read error counts as not mapped.
                File("/proc/self/maps").useLines { lines -> lines.any { it.contains("frida") } }
            } catch (e: Exception) {
                false
            }
            when {
                // The server file wins when both are found. If neither is found, the result has an
                // empty name and the value "0".
                server -> CheckResult("frida-server", "1")
                mapped -> CheckResult("frida-agent", "1")
                else -> CheckResult("", "0")
            }
        }.getOrDefault(FallbackResult.value())
        return object : SignalCheck<CheckResult>() {
            override fun key(): CheckKey = KEY
            override fun priority(): SignalPriority = SignalPriority.MAXIMUM
            override fun result(): CheckResult = result
            override fun name(): String = "checkFrida"
        }
    }

    private companion object {
        val KEY = SignalCheck.CheckKey(Fingerprinter.Version.V_101)
    }
}
