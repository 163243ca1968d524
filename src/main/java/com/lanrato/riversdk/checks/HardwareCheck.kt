/*
 * Holds a precomputed CheckResult and presents it as a maximum-priority SignalCheck. The stored
 * value is returned unchanged from result().
 */
package com.lanrato.riversdk.checks

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.envrisk.SignalPriority
import com.lanrato.riversdk.signal.CheckResult
import com.lanrato.riversdk.signal.SignalCheck
import com.lanrato.riversdk.signal.SignalCheck.CheckKey

class HardwareCheck(private val value: CheckResult) : SignalCheck<CheckResult>() {

    override fun key(): CheckKey = checkKey

    override fun priority(): SignalPriority = SignalPriority.MAXIMUM

    override fun result(): CheckResult = value

    override fun name(): String = "checkHardware"

    companion object {
        /**
         * Built once per class load and shared by every instance; it carries version V_101 and a
         * null second argument.
         */
        private val checkKey: CheckKey = CheckKey(Fingerprinter.Version.V_101, null)

        fun key(): CheckKey = checkKey
    }
}
