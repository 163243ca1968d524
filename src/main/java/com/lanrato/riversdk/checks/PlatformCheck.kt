/*
 * Wraps a supplied CheckResult as a maximum-priority signal check named checkPlatform, and
 * result() returns that value unchanged.
 */
package com.lanrato.riversdk.checks

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.envrisk.SignalPriority
import com.lanrato.riversdk.signal.CheckResult
import com.lanrato.riversdk.signal.SignalCheck
import com.lanrato.riversdk.signal.SignalCheck.CheckKey

class PlatformCheck(private val value: CheckResult) : SignalCheck<CheckResult>() {
    override fun key(): CheckKey {
        return CHECK_KEY;
    }

    override fun priority(): SignalPriority {
        return SignalPriority.MAXIMUM;
    }

    override fun result(): CheckResult {
        return value;
    }

    override fun name(): String {
        return "checkPlatform";
    }

    companion object {
        /**
         * Built once from V_101 and null; key() and defaultKey() return this same object, and
         * defaultKey() is usable before any check is constructed.
         */
        private val CHECK_KEY:CheckKey = CheckKey(Fingerprinter.Version.V_101, null);

        fun defaultKey():CheckKey{
            return CHECK_KEY;
        }
    }
}
