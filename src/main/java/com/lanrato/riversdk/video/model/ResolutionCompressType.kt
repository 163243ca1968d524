package com.lanrato.riversdk.video.model

/**
 * Resolution levels sent by the web page (presetLevel); value is the larger side in pixels.
 * MEDIUM is the page's default 1.
 */
enum class ResolutionCompressType(val type: Int, val value: Int) {
    LOW(0, 960),
    MEDIUM(1, 1280),
    HIGH(2, 1920)
}
