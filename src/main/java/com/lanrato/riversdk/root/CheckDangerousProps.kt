/*
 * Wraps an already computed dangerous properties CheckResult as a minimum-priority signal; the
 * stored value is returned unchanged from result().
 */
package com.lanrato.riversdk.root

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.envrisk.SignalPriority
import com.lanrato.riversdk.signal.CheckResult
import com.lanrato.riversdk.signal.SignalCheck
import com.lanrato.riversdk.signal.SignalCheck.CheckKey

/**
 * Root signal carrying the result of the dangerous properties check.
 */
class CheckDangerousProps(private val value: CheckResult) : SignalCheck<CheckResult>() {

    override fun key(): CheckKey = KEY

    override fun priority(): SignalPriority = SignalPriority.MINIMUM

    override fun result(): CheckResult = value

    override fun name(): String = "checkDangerousProps"

    companion object {
        /**
         * Shared by both key() functions; since it is built from Fingerprinter.Version.V_101, it
         * is the key RootCheckFactory.checksFor passes along for version V_101.
         */
        private val KEY: CheckKey = CheckKey(Fingerprinter.Version.V_101)

        fun key(): CheckKey = KEY
    }
}
