package com.lanrato.riversdk.magisk

import android.content.Context
import com.lanrato.riversdk.defaults.CheckResults
import com.lanrato.riversdk.environment.DeviceProbe
import com.lanrato.riversdk.paths.PathRules
import com.lanrato.riversdk.signal.CheckResult
import com.lanrato.riversdk.timeout.SafeRunner

internal class ContextMagiskDetector(private val context: Context) : MagiskDetector {
    override fun fromSystem(): CheckResult {
        // A failure inside safeRun becomes CheckResults.fallback(), so this method always returns
        // a result rather than throwing.
        val systemCheckResult = SafeRunner.safeRun {
            DeviceProbe.probe(
                PathRules.primary().toList(),
                PathRules.secondary().toMutableList()
            ).let {
                // The pair's first and second become CheckResult's first and second arguments, in
                // that order.
                CheckResult(it.first, it.second)
            }
        }

        return systemCheckResult.getOrDefault(CheckResults.fallback())
    }

    override fun fromContext(): CheckResult {
        // Same failure handling as fromSystem: any failure gives the fallback result.
        val systemCheckResult = SafeRunner.safeRun {
            DeviceProbe.probe(
                context, PathRules.props.toList()
            ).let {
                CheckResult(it.first, it.second)
            }
        }

        return systemCheckResult.getOrDefault(CheckResults.fallback())
    }
}
