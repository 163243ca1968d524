/*
 * Wraps a CheckResult computed elsewhere as the package activity intent-filter signal at maximum
 * priority, and result() returns it unchanged.
 */
package com.lanrato.riversdk.checks

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.envrisk.SignalPriority
import com.lanrato.riversdk.signal.CheckResult
import com.lanrato.riversdk.signal.SignalCheck
import com.lanrato.riversdk.signal.SignalCheck.CheckKey

/**
 * Package activity intent-filter signal.
 */
class PackageIntentFilterCheck(private val value: CheckResult) : SignalCheck<CheckResult>() {

    override fun name(): String = "checkPkgActivityIntentFilter"

    override fun priority(): SignalPriority = SignalPriority.MAXIMUM

    override fun result(): CheckResult = value

    override fun key(): CheckKey = DEFAULT_KEY

    companion object {
        /**
         * Built once for version V_101 and shared by all instances, so key() and defaultKey()
         * return one and the same object.
         */
        private val DEFAULT_KEY = CheckKey(Fingerprinter.Version.V_101)

        fun defaultKey(): CheckKey = DEFAULT_KEY
    }
}
