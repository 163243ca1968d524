/*
 * Holds an already computed private-file-path result as a SignalCheck with maximum priority and
 * the name "checkPrivateFilePath". The key is built once in the companion, so checkKey(), used
 * when registering, and key() on an instance return the same object.
 */
package com.lanrato.riversdk.envcheck2

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.envrisk.SignalPriority
import com.lanrato.riversdk.signal.CheckResult
import com.lanrato.riversdk.signal.SignalCheck
import com.lanrato.riversdk.signal.SignalCheck.CheckKey

class PrivateFileCheck(
    private val value: CheckResult
) : SignalCheck<CheckResult>() {
    companion object {
        private val cachedKey = CheckKey(Fingerprinter.Version.V_101)
        fun checkKey(): CheckKey {
            return cachedKey
        }
    }

    override fun key(): CheckKey {
        return cachedKey
    }

    override fun priority(): SignalPriority {
        return SignalPriority.MAXIMUM
    }

    override fun result(): CheckResult {
        return value
    }

    override fun name(): String {
        return "checkPrivateFilePath"
    }
}
