/*
 * Reads a video's width, height, bit rate, duration and MIME type with MediaMetadataRetriever. It
 * also turns the web page's level numbers into a target bit rate and frame size.
 * applyCompressConfig writes that target into the VideoInfo it is given, so the caller reads the
 * result from the same object after the call. clearCache removes the folder that
 * generateVideoParentPath builds for COMPRESS_VIDEO_DIR.
 */
package com.lanrato.riversdk.video

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import com.lanranix.lightcompressorlibrary.utils.generateVideoParentPath
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.video.model.BitRateCompressType
import com.lanrato.riversdk.video.model.ResolutionCompressType
import com.lanrato.riversdk.video.model.VideoInfo
import java.io.File

/**
 * Reads a video's metadata and turns the compress levels into target width, height and bit rate.
 */
object VideoUtils {
    private const val TAG = "VideoUtils"
    private const val COMPRESS_VIDEO_DIR = "Movies/videos"

    /**
     * Returns zeros when the metadata cannot be read.
     */
    fun getVideoInfo(context: Context, uri: Uri): VideoInfo {
        val retriever = MediaMetadataRetriever()
        try {
            // setDataSource throws on a uri it cannot read; the catch logs the error and execution
            // falls through to the zero result.
            retriever.setDataSource(context, uri)
            return VideoInfo(
                readNumber(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH).toInt(),
                readNumber(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT).toInt(),
                readNumber(retriever, MediaMetadataRetriever.METADATA_KEY_BITRATE).toInt(),
                readNumber(retriever, MediaMetadataRetriever.METADATA_KEY_DURATION).toLong(),
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE) ?: ""
            )
        } catch (e: Exception) {
            LogHelper.e(TAG, "getVideoInfo failed:${e.message}")
        } finally {
            // Runs on both the return path and the failure path, so the retriever is released
            // either way.
            retriever.release()
        }
        return VideoInfo(0, 0, 0)
    }

    private fun readNumber(retriever: MediaMetadataRetriever, key: Int): Double {
        val value = retriever.extractMetadata(key)
        // Metadata arrives as text. A missing key reads as 0.0, and text that is not a number
        // throws NumberFormatException, which getVideoInfo catches.
        return if (value.isNullOrEmpty()) 0.0 else value.toDouble()
    }

    /**
     * Sets videoInfo's bitrate and size to the compress target. A nonzero bitRateInMbps wins over
     * the levels; the bit rate is kept at 2 Mbps or more but never above originBitrate.
     */
    fun applyCompressConfig(
        videoInfo: VideoInfo,
        originBitrate: Int,
        resolutionLevel: Int,
        bitRateLevel: Int,
        bitRateInMbps: Int
    ) {
        // An unknown presetLevel gives null: the bit rate then uses the BITRATE_4M standard, and
        // the frame size is left unchanged.
        val resolution = ResolutionCompressType.values().firstOrNull { it.type == resolutionLevel }
        var bitrate = if (bitRateInMbps != 0) {
            bitRateInMbps * 1000 * 1000
        } else {
            val standard = when (resolution) {
                ResolutionCompressType.HIGH -> BITRATE_6M
                ResolutionCompressType.LOW -> BITRATE_3M
                else -> BITRATE_4M
            }
            bitrateOf(presetOf(bitRateLevel, standard))
        }
        bitrate = bitrate.coerceAtLeast(BITRATE_2M)
        // Applied after the floor, so a source whose bit rate is already below the floor keeps its
        // own bit rate.
        videoInfo.bitrate = originBitrate.coerceAtMost(bitrate)
        LogHelper.i(TAG, "dest compress bitrate=${videoInfo.bitrate}")
        // Scales only when either side reaches the level's value. For example, MEDIUM turns
        // 1920x1080 into 1280x720, while 1000x800 stays as it is.
        if (resolution != null && (videoInfo.width >= resolution.value || videoInfo.height >= resolution.value)) {
            scaleLargerSide(videoInfo, resolution.value)
        }
    }

    /**
     * Level numbers come from BitRateCompressType; NORMAL and any unknown number both pick
     * VideoPreset.Standard.
     */
    private fun presetOf(bitRateLevel: Int, standard: Int): VideoPreset =
        when (bitRateLevel) {
            BitRateCompressType.VERY_HIGH.type -> VideoPreset.Highest(standard)
            BitRateCompressType.HIGH.type -> VideoPreset.High(standard)
            BitRateCompressType.LOW.type -> VideoPreset.Low(standard)
            BitRateCompressType.VERY_LOW.type -> VideoPreset.Lowest(standard)
            else -> VideoPreset.Standard(standard)
        }

    /**
     * Sets the larger side to largerSide and scales the other to keep the aspect ratio.
     */
    private fun scaleLargerSide(videoInfo: VideoInfo, largerSide: Int) {
        if (videoInfo.width >= videoInfo.height) {
            // Height is computed first because it needs the old width; integer division rounds
            // down.
            videoInfo.height = videoInfo.height * largerSide / videoInfo.width
            videoInfo.width = largerSide
        } else {
            // For example, 1000x1500 scaled to 1280 gives a width of 1000*1280/1500 = 853.
            videoInfo.width = videoInfo.width * largerSide / videoInfo.height
            videoInfo.height = largerSide
        }
    }

    /**
     * Deletes the folder the compressed videos are written to.
     */
    fun clearCache(context: Context) {
        // deleteRecursively returns false if any file could not be removed; the result is only
        // logged.
        val deleted = File(context.generateVideoParentPath(COMPRESS_VIDEO_DIR)).deleteRecursively()
        LogHelper.i(TAG, "clearCache deleted=$deleted")
    }
}
