package com.lanrato.riversdk.videocompress

import android.net.Uri

/**
 * 压缩选项
 * @param uris 要压缩的视频路径
 * @property videoWidth 目标视频的宽度
 * @property videoHeight 目标视频的高度
 * @property bitrate 压缩后的目标视频比特率bps
 */
data class VideoCompressOptions(
    val uris: MutableList<Uri> = mutableListOf(),
    val videoWidth: Int,
    var videoHeight: Int,
    var bitrate: Int
) {
    /**
     * bitrate is in bits per second here; the light backend turns it into whole Mbps.
     */
    override fun toString(): String =
        "ConfigOptions(uris=$uris, videoWidth=$videoWidth, videoHeight=$videoHeight, bitrate=$bitrate)"
}
