package com.lanrato.riversdk.video.model

/**
 * Bit rate levels sent by the web page (bitRateLevel); NORMAL is its default 3.
 */
enum class BitRateCompressType(val type: Int) {
    VERY_LOW(1),
    LOW(2),
    NORMAL(3),
    HIGH(4),
    VERY_HIGH(5)
}
