/*
 * Bitrate constants in bits per second, plus a helper that shifts a preset's standard bitrate by
 * its tier.
 */
package com.lanrato.riversdk.video

const val BITRATE_500K = 500_000
const val BITRATE_1M = 1000_000
const val BITRATE_2M = 2000_000
const val BITRATE_3M = 3000_000
const val BITRATE_4M = 4000_000
const val BITRATE_6M = 6000_000

/**
 * Example: High(BITRATE_2M) gives 2_500_000, while Lowest(BITRATE_1M) gives 0.
 */
fun bitrateOf(type: VideoPreset): Int {
    return when (type) {
        is VideoPreset.Low -> type.standard - BITRATE_500K
        is VideoPreset.Standard -> type.standard
        is VideoPreset.High -> type.standard + BITRATE_500K
        is VideoPreset.Lowest -> type.standard - BITRATE_1M
        is VideoPreset.Highest -> type.standard + BITRATE_1M
    }
}
