/*
 * Wraps a CheckResult computed elsewhere as the baseband signal at maximum priority, and result()
 * returns that value unchanged.
 */
package com.lanrato.riversdk.checks

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.envrisk.SignalPriority
import com.lanrato.riversdk.signal.CheckResult
import com.lanrato.riversdk.signal.SignalCheck
import com.lanrato.riversdk.signal.SignalCheck.CheckKey

/**
 * Device baseband metadata signal.
 */
class BaseBandCheck(private val value: CheckResult) : SignalCheck<CheckResult>() {

    override fun name(): String = "checkBaseBand"

    override fun priority(): SignalPriority = SignalPriority.MAXIMUM

    override fun result(): CheckResult = value

    override fun key(): CheckKey = DEFAULT_KEY

    companion object {
        /**
         * Built once for version V_101 and shared by every instance, so key() and defaultKey()
         * return the same object.
         */
        private val DEFAULT_KEY = CheckKey(Fingerprinter.Version.V_101)

        fun defaultKey(): CheckKey = DEFAULT_KEY
    }
}
