/*
 * Contract for the four duplicate-app checks, each returning a CheckResult that says whether its
 * sign was found.
 */
package com.lanrato.riversdk.envcheck2

import com.lanrato.riversdk.signal.CheckResult

interface DualAppDetector {
    /**
     * 存储路径检查
     */
    fun checkStoragePath() : CheckResult

    fun checkOriginPackage() : CheckResult

    fun checkPrivateFilePath() : CheckResult

    /**
     * 检查是否存在同UID的应用
     */
    fun checkSameUid() : CheckResult
}
