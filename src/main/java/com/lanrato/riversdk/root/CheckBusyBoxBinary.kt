/*
 * Wraps an already computed BusyBox binary CheckResult as a minimum-priority signal, returning it
 * unchanged from result().
 */
package com.lanrato.riversdk.root

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.envrisk.SignalPriority
import com.lanrato.riversdk.signal.CheckResult
import com.lanrato.riversdk.signal.SignalCheck
import com.lanrato.riversdk.signal.SignalCheck.CheckKey

/**
 * Root signal carrying the result of the BusyBox binary check.
 */
class CheckBusyBoxBinary(private val value: CheckResult) : SignalCheck<CheckResult>() {

    override fun key(): CheckKey = KEY

    override fun priority(): SignalPriority = SignalPriority.MINIMUM

    override fun result(): CheckResult = value

    override fun name(): String = "checkBusyBoxBinary"

    companion object {
        /**
         * Built from Fingerprinter.Version.V_101; the companion key() returns this same instance,
         * so RootCheckFactory.checksFor can pair it with a supplier before any check object
         * exists.
         */
        private val KEY: CheckKey = CheckKey(Fingerprinter.Version.V_101)

        fun key(): CheckKey = KEY
    }
}
