/*
 * Adapts a CheckResult computed beforehand into a maximum-priority SignalCheck. The check does no
 * probing of its own and only reports the result it was given.
 */
package com.lanrato.riversdk.checks

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.envrisk.SignalPriority
import com.lanrato.riversdk.signal.CheckResult
import com.lanrato.riversdk.signal.SignalCheck
import com.lanrato.riversdk.signal.SignalCheck.CheckKey

class ManufacturerCheck(private val value: CheckResult) : SignalCheck<CheckResult>() {

    override fun key(): CheckKey = checkKey

    override fun priority(): SignalPriority = SignalPriority.MAXIMUM

    override fun result(): CheckResult = value

    override fun name(): String = "checkManufacturer"

    companion object {
        /**
         * One key object is shared by all instances and is returned from both the companion and
         * the instance key().
         */
        private val checkKey: CheckKey = CheckKey(Fingerprinter.Version.V_101, null)

        fun key(): CheckKey = checkKey
    }
}
