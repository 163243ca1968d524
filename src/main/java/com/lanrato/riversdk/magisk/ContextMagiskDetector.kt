/*
 * Implements MagiskDetector on top of an Android Context. Each method runs one DeviceProbe call
 * inside SafeRunner.safe and maps the pair it returns onto the two fields of a CheckResult. The
 * two methods differ only in which probe runs and which PathRules list it gets.
 */
package com.lanrato.riversdk.magisk

import android.content.Context
import com.lanrato.riversdk.defaults.FallbackResult
import com.lanrato.riversdk.environment.DeviceProbe
import com.lanrato.riversdk.paths.PathRules
import com.lanrato.riversdk.signal.CheckResult
import com.lanrato.riversdk.timeout.SafeRunner

internal class ContextMagiskDetector(private val context: Context) : MagiskDetector {
    override fun fromSystem(): CheckResult {
        // A failure inside safeRun becomes FallbackResult.value(), so this method always returns
        // a result rather than throwing.
        val systemCheckResult = SafeRunner.safe {
            // Searches the primary list, with the secondary list passed as a separate mutable
            // copy.
            DeviceProbe.findAnyFile(
                PathRules.primary().toList(),
                PathRules.secondary().toMutableList()
            ).let {
                CheckResult(it.first, it.second)
            }
        }

        return systemCheckResult.getOrDefault(FallbackResult.value())
    }

    override fun fromContext(): CheckResult {
        val systemCheckResult = SafeRunner.safe {
            // Checks the entries of PathRules.props through the Context rather than searching file
            // paths.
            DeviceProbe.findInstalled(
                context, PathRules.props.toList()
            ).let {
                CheckResult(it.first, it.second)
            }
        }

        return systemCheckResult.getOrDefault(FallbackResult.value())
    }
}
