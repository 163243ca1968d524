/*
 * Source of the two Magisk results: fromSystem feeds the binary check and fromContext feeds the
 * apps check.
 */
package com.lanrato.riversdk.magisk

import com.lanrato.riversdk.signal.CheckResult

interface MagiskDetector {
    fun fromSystem(): CheckResult

    fun fromContext(): CheckResult
}
