/*
 * Holds video compression settings, with preset and bitrate levels fixed at construction and the
 * output path and retry timing mutable.
 */
package com.lanrato.riversdk.video

data class CompressVideoConfig(
    val presetLevel: Int,
    val bitRateLevel: Int,
    val bitRateInMbps: Int,
) {

    // 可设置该字段指定输出文件路径
    var outputPath: String? = null

    // 循环压缩的次数
    var retryCount: Long = 2

    // 下一次压缩的等待时间
    var timeoutMs: Long = 400
}
