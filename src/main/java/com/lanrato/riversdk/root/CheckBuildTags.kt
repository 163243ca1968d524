/*
 * Wraps an already computed build tags CheckResult as a signal of medium priority; nothing is
 * evaluated here, and result() returns the value as given.
 */
package com.lanrato.riversdk.root

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.envrisk.SignalPriority
import com.lanrato.riversdk.signal.CheckResult
import com.lanrato.riversdk.signal.SignalCheck
import com.lanrato.riversdk.signal.SignalCheck.CheckKey

/**
 * Root signal carrying the result of the build tags check.
 */
class CheckBuildTags(private val value: CheckResult) : SignalCheck<CheckResult>() {

    override fun key(): CheckKey = KEY

    override fun priority(): SignalPriority = SignalPriority.MEDIAN

    override fun result(): CheckResult = value

    override fun name(): String = "checkBuildTags"

    companion object {
        /**
         * One key per class, shared by the instance key() and the companion key(), so lookups by
         * class and by instance agree.
         */
        private val KEY: CheckKey = CheckKey(Fingerprinter.Version.V_101)

        fun key(): CheckKey = KEY
    }
}
