/*
 * Wraps an already computed CheckResult as a SignalCheck at maximum priority. Reading result()
 * never triggers a new probe, because the value is fixed when the check is constructed.
 */
package com.lanrato.riversdk.checks

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.envrisk.SignalPriority
import com.lanrato.riversdk.signal.CheckResult
import com.lanrato.riversdk.signal.SignalCheck
import com.lanrato.riversdk.signal.SignalCheck.CheckKey

class FingerprintCheck(private val value: CheckResult) : SignalCheck<CheckResult>() {

    override fun key(): CheckKey = checkKey

    override fun priority(): SignalPriority = SignalPriority.MAXIMUM

    override fun result(): CheckResult = value

    override fun name(): String = "checkFingerprint"

    companion object {
        private val checkKey: CheckKey = CheckKey(Fingerprinter.Version.V_101, null)

        /**
         * The instance key() returns this same object, so a key read here always matches the key
         * of any constructed instance.
         */
        fun key(): CheckKey = checkKey
    }
}
