/*
 * Turns an already obtained CheckResult into a SignalCheck with maximum priority. result() returns
 * the value fixed at construction, so repeated calls give the same object.
 */
package com.lanrato.riversdk.checks

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.envrisk.SignalPriority
import com.lanrato.riversdk.signal.CheckResult
import com.lanrato.riversdk.signal.SignalCheck
import com.lanrato.riversdk.signal.SignalCheck.CheckKey

class PackagesCheck(private val value: CheckResult) : SignalCheck<CheckResult>() {

    override fun key(): CheckKey = checkKey

    override fun priority(): SignalPriority = SignalPriority.MAXIMUM

    override fun result(): CheckResult = value

    override fun name(): String = "checkEmulatorPkgs"

    companion object {
        private val checkKey: CheckKey = CheckKey(Fingerprinter.Version.V_101, null)

        /**
         * Exposed statically so a key list can be built before any check exists and before the
         * probe runs.
         */
        fun key(): CheckKey = checkKey
    }
}
