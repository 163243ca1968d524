/*
 * Presents a CheckResult supplied by the caller as a SignalCheck of maximum priority. The value is
 * not re-evaluated after construction, so result() always returns what was passed in.
 */
package com.lanrato.riversdk.checks

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.envrisk.SignalPriority
import com.lanrato.riversdk.signal.CheckResult
import com.lanrato.riversdk.signal.SignalCheck
import com.lanrato.riversdk.signal.SignalCheck.CheckKey

class KernelQemuCheck(private val value: CheckResult) : SignalCheck<CheckResult>() {

    override fun key(): CheckKey = checkKey

    override fun priority(): SignalPriority = SignalPriority.MAXIMUM

    override fun result(): CheckResult = value

    override fun name(): String = "checkKernelQemu"

    companion object {
        private val checkKey: CheckKey = CheckKey(Fingerprinter.Version.V_101, null)

        /**
         * Static access means EmulatorChecker can pair this key with its lazy property without
         * running the probe.
         */
        fun key(): CheckKey = checkKey
    }
}
