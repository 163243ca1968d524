/*
 * Flags a build whose Build.TAGS contain test-keys with a CheckResult marked "1", and otherwise
 * returns the fallback result.
 */
package com.lanrato.riversdk.root

import android.os.Build
import com.lanrato.riversdk.defaults.FallbackResult
import com.lanrato.riversdk.signal.CheckResult

/** Check for test-keys on the build tags. */
internal object TestKeysCheck : () -> CheckResult {

    override fun invoke(): CheckResult {
        val tags = Build.TAGS
        // Null tags fall back, and the case-sensitive substring test flags
        // "release-keys,test-keys".
        return if (tags != null && tags.contains("test-keys")) {
            CheckResult("Build tags contain test-keys!", "1")
        } else {
            FallbackResult.value()
        }
    }

}
