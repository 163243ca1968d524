/*
 * Wraps a CheckResult that was computed before construction as a maximum-priority SignalCheck.
 * result() returns that same stored value rather than probing again.
 */
package com.lanrato.riversdk.checks

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.envrisk.SignalPriority
import com.lanrato.riversdk.signal.CheckResult
import com.lanrato.riversdk.signal.SignalCheck
import com.lanrato.riversdk.signal.SignalCheck.CheckKey

class FilesCheck(private val value: CheckResult) : SignalCheck<CheckResult>() {

    override fun key(): CheckKey = checkKey

    override fun priority(): SignalPriority = SignalPriority.MAXIMUM

    override fun result(): CheckResult = value

    override fun name(): String = "checkEmulatorFiles"

    companion object {
        private val checkKey: CheckKey = CheckKey(Fingerprinter.Version.V_101, null)

        /**
         * Lets callers read the key without constructing a check, so the probe does not have to
         * run just to build a key list.
         */
        fun key(): CheckKey = checkKey
    }
}
