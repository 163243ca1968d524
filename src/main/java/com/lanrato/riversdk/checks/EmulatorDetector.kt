/*
 * Declares the probes that supply emulator signals, each returning a CheckResult synchronously.
 * EmulatorChecker calls most of them through its lazy check properties, so an implementation's
 * method runs only when the matching property is first read.
 */
package com.lanrato.riversdk.checks

import com.lanrato.riversdk.signal.CheckResult

interface EmulatorDetector {

    fun pkgReceiverIntentFilter(): CheckResult

    fun manufacturer(): CheckResult

    fun files(): CheckResult

    fun packageIntentFilter(): CheckResult

    fun emulatorSettings(): CheckResult

    fun baseBand(): CheckResult

    fun bootloader(): CheckResult

    fun systemProperties(): CheckResult

    fun fingerprint(): CheckResult

    fun platform(): CheckResult

    fun build(): CheckResult

    fun process(): CheckResult

    fun hardware(): CheckResult

    fun kernelQemu(): CheckResult

    fun battery(): CheckResult

    fun board(): CheckResult

    fun network(): CheckResult

    fun packages(): CheckResult

    fun sensors(): CheckResult
}
