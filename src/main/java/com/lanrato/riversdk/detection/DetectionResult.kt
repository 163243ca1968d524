/*
 * Holds one check's outcome as a result string together with its reason.
 */
package com.lanrato.riversdk.detection

data class DetectionResult(
    val reason: String, // 检测结果原因
    val result: String, // 检测结果
)
