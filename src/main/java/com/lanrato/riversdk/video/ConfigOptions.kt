package com.lanrato.riversdk.video

import android.net.Uri

/**
 * desc :实际压缩配置参数
 */
data class ConfigOptions(
    val uris: List<Uri> = mutableListOf(),
    val videoWidth: Int,
    var videoHeight: Int,
    var bitrate: Int
)
