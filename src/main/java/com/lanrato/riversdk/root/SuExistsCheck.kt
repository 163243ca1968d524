/*
 * Wraps a CheckResult as a signal named checkSuExists with maximum priority, and returns the
 * stored value unchanged.
 */
package com.lanrato.riversdk.root

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.envrisk.SignalPriority
import com.lanrato.riversdk.signal.CheckResult
import com.lanrato.riversdk.signal.SignalCheck
import com.lanrato.riversdk.signal.SignalCheck.CheckKey

class SuExistsCheck(private val value: CheckResult) : SignalCheck<CheckResult>() {

  companion object {
    /**
     * Created once for the class, and callers can read it through the companion key() without an
     * instance.
     */
    private val KEY = CheckKey(Fingerprinter.Version.V_101)

    fun key(): CheckKey = KEY
  }

  override fun key(): CheckKey = KEY

  override fun priority(): SignalPriority = SignalPriority.MAXIMUM

  override fun result(): CheckResult = value

  override fun name(): String = "checkSuExists"

}
