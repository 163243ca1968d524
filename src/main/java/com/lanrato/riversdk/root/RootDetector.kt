package com.lanrato.riversdk.root

import android.content.Context
import android.os.Build
import com.lanrato.riversdk.defaults.FallbackResult
import com.lanrato.riversdk.environment.DeviceProbe
import com.lanrato.riversdk.logging.ErrorLogger
import com.lanrato.riversdk.paths.PathRules
import com.lanrato.riversdk.signal.CheckResult
import com.lanrato.riversdk.timeout.runSafely
import com.lanrato.riversdk.timeout.runWithTimeout
import java.io.BufferedReader
import java.io.InputStreamReader

/**
 * Runs the root detection checks. Each check is guarded and yields the
 * fallback result when it fails.
 */
internal class RootDetector(private val context: Context) : RootCheckSource {

    @Suppress("KotlinConstantConditions")
    private fun findRwMount(): CheckResult {
        // A null line list means the mount table could not be read, so the check yields the
        // fallback result.
        val lines: List<String>? = DeviceProbe.mountLines()
        lines ?: return FallbackResult.value()

        val version = Build.VERSION.SDK_INT
        for (line in lines) {
            // Splitting on a single space keeps empty tokens between repeated spaces; limit 0
            // drops only trailing empties.
            val args = line.split(" ".toRegex(), limit = 0)
            // Lines with too few fields for this API level are logged and skipped. Up to API 23
            // there must be at least 4 fields, above it at least 6.
            if ((version <= 23 && args.size < 4) || (version > 23 && args.size < 6)) {
                ErrorLogger.error("Error formatting mount line: $line")
                continue
            }
            var mountPoint = ""
            var mountOptions = ""
            // Above API 23 the mount point is field 2 and the options field 5; otherwise they are
            // fields 1 and 3.
            if (version > 23) {
                mountPoint = args[2]
                mountOptions = args[5]
            } else {
                mountPoint = args[1]
                mountOptions = args[3]
            }
            for (pathToCheck in PathRules.mountPaths()) {
                // Mount points are compared case-insensitively.
                if (mountPoint.equals(pathToCheck, true)) {
                    if (Build.VERSION.SDK_INT > 23) {
                        // Above API 23 the mount options are surrounded by ( ) characters.
                        // Remove them so the part with extracting rw from mountOptions works correctly
                        mountOptions = mountOptions.replace("(", "").replace(")", "")
                    }
                    // For example, "(ro,seclabel)" becomes "ro,seclabel" and splits into ["ro",
                    // "seclabel"].
                    val options = mountOptions.split(",".toRegex(), limit = 0)

                    // The first rw option on any listed path returns at once, and later mount
                    // lines are not scanned.
                    for (option in options) {
                        if (option.equals("rw", true)) {
                            ErrorLogger.warn("$pathToCheck path is mounted with rw permissions! $line")
                            return CheckResult("$pathToCheck path is mounted with rw permissions! $line", "1")
                        }
                    }
                }
            }
        }

        // No listed path was found mounted rw.
        return FallbackResult.value()
    }

    private fun findSuWhich(): CheckResult {
        // Declared outside the try so the finally block can destroy the process even when reading
        // fails.
        var process: Process? = null
        return try {
            process = Runtime.getRuntime()
                .exec(arrayOf("which", "su"))
            val `in` = BufferedReader(InputStreamReader(process.inputStream))
            // Only the first output line is read; any non-null line counts as su being found.
            val line = `in`.readLine()
            if (line != null) {
                CheckResult("which su:$line", "1")
            } else {
                FallbackResult.value()
            }
        } catch (e: Throwable) {
            // search did not work just return
            FallbackResult.value()
        } finally {
            if (process != null) {
                process.destroy()
            }
        }
    }

    /** Probes the known root paths. */
    override fun checkRootPaths(): CheckResult = runSafely {
        // The pair's first and second values become the result's two fields, in that order.
        val pair = DeviceProbe.probe(context, PathRules.rootPaths().toList())
        CheckResult(pair.first, pair.second)
    }.getOrDefault(FallbackResult.value())

    /** Analog to [checkRootPaths] using the system command 'which' to locate `su`. */
    override fun checkSuWhich(): CheckResult =
        runSafely { findSuWhich() }.getOrDefault(FallbackResult.value())

    /** Checks if <i>[prefix]/su</i> exists. */
    override fun checkSuPaths(): CheckResult = runSafely {
        val pair = DeviceProbe.probe(context, PathRules.suPaths().toList())
        CheckResult(pair.first, pair.second)
    }.getOrDefault(FallbackResult.value())

    /**
     * Check for read-write permissions on the mount paths of the device.
     *
     * @return a flagged [CheckResult] if <strong>at least one</strong> of the
     * system paths is mounted rw, the fallback result otherwise.
     */
    override fun checkRwMounts(): CheckResult =
        runSafely { findRwMount() }.getOrDefault(FallbackResult.value())

    /**
     * Check for test-keys on the build tags.
     *
     * @return a flagged [CheckResult] if [android.os.Build.TAGS] contains the
     * term `test-keys`, the fallback result otherwise.
     */
    override fun checkTestKeys(): CheckResult =
        runWithTimeout { TestKeysCheck() }.getOrDefault(FallbackResult.value())

    /**
     * Check the device build properties for known keys set to suspicious values.
     *
     * @return a flagged [CheckResult] when such a prop is detected,
     *     the fallback result otherwise.
     */
    override fun checkSuspiciousProps(): CheckResult =
        runSafely(SuspiciousPropsCheck).getOrDefault(FallbackResult.value())

    /**
     * Check whether `busybox` is present on the device.
     *
     * @return the [CheckResult] of the busybox lookup.
     */
    override fun checkBusybox(): CheckResult =
        runSafely(BusyboxCheck).getOrDefault(FallbackResult.value())

    /**
     * Check whether `su` is present on the device.
     *
     * @return the [CheckResult] of the `su` lookup.
     */
    override fun checkSuLookup(): CheckResult =
        runSafely(SuLookupCheck).getOrDefault(FallbackResult.value())

}
