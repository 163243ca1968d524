package com.lanrato.riversdk.root

import com.lanrato.riversdk.signal.CheckResult

/**
 * Supplies the raw CheckResult for each root check; RootCheckFactory calls each method on first
 * use of the matching signal and caches every successful result.
 */
interface RootCheckSource {
    fun suBinaryResult(): CheckResult

    fun suExistsResult(): CheckResult

    fun potDangerousAppsResult(): CheckResult

    fun rootMgmAppsResult(): CheckResult

    fun sysPathResult(): CheckResult

    fun buildTagsResult(): CheckResult

    fun dangerousPropsResult(): CheckResult

    fun busyBoxResult(): CheckResult
}
