/*
 * Wraps the system path permissions CheckResult as a signal with maximum priority, unlike the
 * medium or minimum priority of the build tags, BusyBox, props and apps wrappers.
 */
package com.lanrato.riversdk.root

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.envrisk.SignalPriority
import com.lanrato.riversdk.signal.CheckResult
import com.lanrato.riversdk.signal.SignalCheck
import com.lanrato.riversdk.signal.SignalCheck.CheckKey

/**
 * Root signal carrying the result of the system path permissions check.
 */
class CheckSysPathPermissions(private val value: CheckResult) : SignalCheck<CheckResult>() {

    override fun key(): CheckKey = KEY

    override fun priority(): SignalPriority = SignalPriority.MAXIMUM

    override fun result(): CheckResult = value

    override fun name(): String = "checkSysPathPermissions"

    companion object {
        /**
         * Shared by instance and companion key(); the companion form lets
         * RootCheckFactory.checksFor use the V_101 key before the check is built.
         */
        private val KEY: CheckKey = CheckKey(Fingerprinter.Version.V_101)

        fun key(): CheckKey = KEY
    }
}
