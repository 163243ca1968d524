/*
 * Process-wide holder for the video compression config. It starts with MEDIUM resolution, NORMAL
 * bit rate and 0 as the third argument, until module code replaces it through the internal setter.
 */
package com.lanrato.riversdk.stats

import com.lanrato.riversdk.video.CompressVideoConfig
import com.lanrato.riversdk.video.model.BitRateCompressType
import com.lanrato.riversdk.video.model.ResolutionCompressType

/**
 * 持有视频压缩功能配置信息
 */
object VideoConfigHolder {
    private var videoConfigInfo: CompressVideoConfig = CompressVideoConfig(ResolutionCompressType.MEDIUM.type,
        BitRateCompressType.NORMAL.type, 0)

    fun getVideoConfigInfo(): CompressVideoConfig {
        return videoConfigInfo
    }

    /**
     * @param videoConfigInfo 视频压缩参数
     */
    internal fun setVideoConfigInfo(videoConfigInfo: CompressVideoConfig) {
        this.videoConfigInfo = videoConfigInfo
    }
}
