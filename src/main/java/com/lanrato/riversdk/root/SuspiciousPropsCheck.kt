package com.lanrato.riversdk.root

import com.lanrato.riversdk.defaults.FallbackResult
import com.lanrato.riversdk.environment.DeviceProbe
import com.lanrato.riversdk.logging.ErrorLogger
import com.lanrato.riversdk.paths.PathRules
import com.lanrato.riversdk.signal.CheckResult

/**
 * Check the device build properties for known keys set to suspicious values.
 */
internal object SuspiciousPropsCheck : () -> CheckResult {

    override fun invoke(): CheckResult {
        val lines: Array<String>? = DeviceProbe.propLines()
        // Unreadable props yield the fallback result.
        lines ?: return FallbackResult.value()

        val suspiciousProps: Map<String, String> = PathRules.suspiciousProps()
        for (line in lines) {
            // Loop through all the props on the build
            for (key in suspiciousProps.keys) {
                // A prop line is flagged when it holds the key and the bracketed suspicious value.
                if (line.contains(key)) {
                    // For key k mapped to v, this searches the line for "[v]". Key and value are
                    // matched separately, so the value may appear anywhere on the line.
                    val value = "[${suspiciousProps[key]}]"
                    if (line.contains(value)) {
                        val msg = "$key = $value detected!"
                        ErrorLogger.error(msg)
                        // The first match returns; remaining props are not checked.
                        return CheckResult(msg, "1")
                    }
                }
            }
        }
        return FallbackResult.value()
    }

}
