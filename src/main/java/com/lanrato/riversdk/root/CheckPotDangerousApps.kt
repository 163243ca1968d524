/*
 * Wraps an already computed potentially dangerous apps CheckResult as a minimum-priority signal,
 * with name() returning a fixed identifier and result() the constructor value.
 */
package com.lanrato.riversdk.root

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.envrisk.SignalPriority
import com.lanrato.riversdk.signal.CheckResult
import com.lanrato.riversdk.signal.SignalCheck
import com.lanrato.riversdk.signal.SignalCheck.CheckKey

/**
 * Root signal carrying the result of the potentially dangerous apps check.
 */
class CheckPotDangerousApps(private val value: CheckResult) : SignalCheck<CheckResult>() {

    override fun key(): CheckKey = KEY

    override fun priority(): SignalPriority = SignalPriority.MINIMUM

    override fun result(): CheckResult = value

    override fun name(): String = "checkPotDangerousApps"

    companion object {
        /**
         * The companion key() returns this same V_101 key without needing an instance, which is
         * how RootCheckFactory.checksFor pairs this class with its supplier.
         */
        private val KEY: CheckKey = CheckKey(Fingerprinter.Version.V_101)

        fun key(): CheckKey = KEY
    }
}
