/*
 * Front door for video compression, holding one swappable VideoCompressStrategy that defaults to
 * LightVideoCompressStrategy. compressVideo reads the source video's info and rejects it if width,
 * height, bitrate or duration is zero. It then lets VideoUtils apply the requested levels and
 * hands a single-URI options object to the current strategy. initialize, cancel and clearCache
 * forward to whichever strategy is set at call time.
 */
package com.lanrato.riversdk.videocompress

import android.content.Context
import android.net.Uri
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.video.VideoUtils

/**
 * 视频压缩
 */
object VideoCompressManager {
    private val TAG: String? = VideoCompressManager::class.simpleName
    private var strategy: VideoCompressStrategy = LightVideoCompressStrategy()
    /**
     * Replacing the strategy after initialize does not call init on the new one, so call
     * initialize again after switching.
     */
    fun setStrategy(strategy: VideoCompressStrategy) {
        this.strategy = strategy
    }

    fun initialize(context: Context) {
        strategy.init(context)
    }

    /**
     *
     * @param uri
     * @param resolutionLevel  分辨率等级
     * @param bitRateLevel  比特率等级
     * @param bitRateInMbps 比特率
     */
    fun compressVideo(context: Context, uri: Uri,resolutionLevel: Int,bitRateLevel: Int,bitRateInMbps:Int,listener: VideoCompressListener?){
        val originVideo = VideoUtils.getVideoInfo(context, uri)
        LogHelper.i(TAG, "originVideo uri:${uri},originWidth:${originVideo.width},originHeight:${originVideo.height},originBitrate:${originVideo.bitrate},duration:${originVideo.duration}")
        if(originVideo.width == 0 || originVideo.height == 0 || originVideo.bitrate == 0 || originVideo.duration == 0L){
            listener?.onFailure("get origin video info failure")
            return
        }
        LogHelper.i(TAG, "compress config,resolutionLevel:${resolutionLevel},bitRateLevel:${bitRateLevel},bitRateInMbps:${bitRateInMbps}")
        // Width, height and bitrate are read back from originVideo after this call, so the options
        // below carry the target values, not the source ones.
        VideoUtils.applyCompressConfig(originVideo,originVideo.bitrate,resolutionLevel,bitRateLevel,bitRateInMbps)
        LogHelper.i(TAG, "destVideo destWidth:${originVideo.width},destHeight:${originVideo.height},destBitrate:${originVideo.bitrate}")

        val compressOptions = VideoCompressOptions(mutableListOf(uri), originVideo.width,originVideo.height,originVideo.bitrate)
        strategy.compress(context, compressOptions,listener)
    }
    /**
     * 取消压缩
     * 可调用此方法取消转码过程。
     */
    fun cancel() {
        strategy.cancel()
    }
    fun clearCache(context: Context){
        strategy.clearCache(context)
    }
}
