/*
 * Holds mutable video width, height and bitrate, plus a fixed duration and MIME type that are
 * optional.
 */
package com.lanrato.riversdk.video.model

data class VideoInfo(
    var width: Int,
    var height: Int,
    var bitrate: Int,
    val duration: Long = 0,
    val mimeType: String = ""
)
