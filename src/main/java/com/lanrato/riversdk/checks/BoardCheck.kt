/*
 * Wraps a CheckResult computed elsewhere as the board signal at maximum priority, and result()
 * returns the value it was given.
 */
package com.lanrato.riversdk.checks

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.envrisk.SignalPriority
import com.lanrato.riversdk.signal.CheckResult
import com.lanrato.riversdk.signal.SignalCheck
import com.lanrato.riversdk.signal.SignalCheck.CheckKey

/**
 * Device board metadata signal.
 */
class BoardCheck(private val value: CheckResult) : SignalCheck<CheckResult>() {

    override fun name(): String = "checkBoard"

    override fun priority(): SignalPriority = SignalPriority.MAXIMUM

    override fun result(): CheckResult = value

    override fun key(): CheckKey = DEFAULT_KEY

    companion object {
        /**
         * Built once for V_101 and shared by every instance, so key() and defaultKey() always
         * return the same object.
         */
        private val DEFAULT_KEY = CheckKey(Fingerprinter.Version.V_101)

        fun defaultKey(): CheckKey = DEFAULT_KEY
    }
}
