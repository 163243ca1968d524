/*
 * Wraps a root-management-apps CheckResult as a signal named checkRootMgmApps with minimum
 * priority, and returns the stored value unchanged.
 */
package com.lanrato.riversdk.root

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.envrisk.SignalPriority
import com.lanrato.riversdk.signal.CheckResult
import com.lanrato.riversdk.signal.SignalCheck
import com.lanrato.riversdk.signal.SignalCheck.CheckKey

/** Signal carrying the result of the root management apps check. */
class RootMgmAppsCheck(private val value: CheckResult) : SignalCheck<CheckResult>() {

  companion object {
    /**
     * The key is built once and shared, so the companion key() and the instance key() return the
     * same object.
     */
    private val KEY = CheckKey(Fingerprinter.Version.V_101)

    fun key(): CheckKey = KEY
  }

  override fun key(): CheckKey = KEY

  override fun priority(): SignalPriority = SignalPriority.MINIMUM

  override fun result(): CheckResult = value

  override fun name(): String = "checkRootMgmApps"

}
