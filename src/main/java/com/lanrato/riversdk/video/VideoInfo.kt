/*
 * Holds a video's size, bitrate, duration and MIME type, with size and bitrate mutable.
 */
package com.lanrato.riversdk.video

data class VideoInfo(
    var width: Int,
    var height: Int,
    var bitrate: Int,
    val duration: Long = 0L,
    val mimeType: String = ""
)
