/*
 * Carries six environment-risk detection results as strings, one each for the root, emulator,
 * multi-instance, repackaging, Magisk and Frida checks.
 */
package com.lanrato.riversdk.envcheck

/**
 * 环境风险检测结果
 *
 */
data class DeviceInfo(
    val rootDetectionResult: String,        // root 检测结果
    val emuDetectionResult: String,         // 模拟器检测结果
    val dualAppDetectionResult: String,     // 多开检测结果
    val repackingDetectionResult: String,   // 重打包检测结果
    val magiskDetectionResult: String,      // 魔法面具检测结果
    val fridaDetectionResult: String        // Frida 检测结果
) {
    override fun toString(): String {
        // The output is labelled EnvRiskResult and lists every field in declaration order.
        return "EnvRiskResult(rootDetectionResult=$rootDetectionResult, emuDetectionResult=$emuDetectionResult, dualAppDetectionResult=$dualAppDetectionResult, repackingDetectionResult=$repackingDetectionResult, magiskDetectionResult=$magiskDetectionResult, fridaDetectionResult=$fridaDetectionResult)"
    }
}
