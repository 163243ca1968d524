/*
 * Closed set of five quality tiers, each wrapping a standard bitrate that bitrateOf offsets by
 * tier.
 */
package com.lanrato.riversdk.video

sealed class VideoPreset {

    class Lowest(val standard: Int) : VideoPreset() // 最低

    class Low(val standard: Int) : VideoPreset() // 较低

    class Standard(val standard: Int) : VideoPreset() // 标准

    class High(val standard: Int) : VideoPreset() // 较高

    class Highest(val standard: Int) : VideoPreset() // 最高
}
