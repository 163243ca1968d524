/*
 * Wraps a CheckResult as a signal named checkSuBinary with median priority, and returns the stored
 * value unchanged.
 */
package com.lanrato.riversdk.root

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.envrisk.SignalPriority
import com.lanrato.riversdk.signal.CheckResult
import com.lanrato.riversdk.signal.SignalCheck
import com.lanrato.riversdk.signal.SignalCheck.CheckKey

class SuBinaryCheck(private val value: CheckResult) : SignalCheck<CheckResult>() {

  companion object {
    /**
     * Built once, so the companion key() and the override return the same CheckKey object.
     */
    private val KEY = CheckKey(Fingerprinter.Version.V_101)

    fun key(): CheckKey = KEY
  }

  override fun key(): CheckKey = KEY

  override fun priority(): SignalPriority = SignalPriority.MEDIAN

  override fun result(): CheckResult = value

  override fun name(): String = "checkSuBinary"

}
