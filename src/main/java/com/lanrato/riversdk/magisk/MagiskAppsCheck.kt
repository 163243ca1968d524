/*
 * Holds the result of the Magisk package check as a maximum-priority signal named checkMagiskApps.
 * MagiskCheckSet builds it from MagiskDetector.fromContext.
 */
package com.lanrato.riversdk.magisk

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.envrisk.SignalPriority
import com.lanrato.riversdk.signal.CheckResult
import com.lanrato.riversdk.signal.SignalCheck
import com.lanrato.riversdk.signal.SignalCheck.CheckKey

/**
 * Magisk app package presence check.
 */
class MagiskAppsCheck(private val value: CheckResult) : SignalCheck<CheckResult>() {

    override fun name(): String = "checkMagiskApps"

    override fun priority(): SignalPriority = SignalPriority.MAXIMUM

    override fun result(): CheckResult = value

    override fun key(): CheckKey = DEFAULT_KEY

    companion object {
        /**
         * Created once for V_101 and shared by every instance, so key() and defaultKey() return
         * the same object.
         */
        private val DEFAULT_KEY = CheckKey(Fingerprinter.Version.V_101)

        fun defaultKey(): CheckKey = DEFAULT_KEY
    }
}
