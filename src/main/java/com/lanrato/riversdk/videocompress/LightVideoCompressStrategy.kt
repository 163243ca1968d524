/*
 * Implements the compression strategy on top of VideoCompressor. compress turns the options into a
 * library Configuration and saves output in shared Movies storage under a "videos" subfolder. It
 * relays each library callback to the optional VideoCompressListener, dropping the per-video
 * index. cancel catches any Throwable from the library, and clearCache delegates to VideoUtils.
 */
package com.lanrato.riversdk.videocompress

import android.content.Context
import com.lanranix.lightcompressorlibrary.CompressionListener
import com.lanranix.lightcompressorlibrary.VideoCompressor
import com.lanranix.lightcompressorlibrary.VideoQuality
import com.lanranix.lightcompressorlibrary.config.Configuration
import com.lanranix.lightcompressorlibrary.config.SaveLocation
import com.lanranix.lightcompressorlibrary.config.SharedStorageConfiguration
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.video.VideoUtils

class LightVideoCompressStrategy : VideoCompressStrategy {
    private val TAG ="LightVideoLoaderStrategy"
    /**
     * This strategy needs no setup, so init is empty.
     */
    override fun init(context: Context) {
    }

    override fun compress(
        context: Context,
        options: VideoCompressOptions,
        listener: VideoCompressListener?
    ) {
        // The application context is handed on instead of the caller's context, which may be an
        // Activity.
        val compressContext = context.applicationContext
        val paths = options.uris
        //使用 SharedStorageConfiguration 类来保存压缩视频的位置的路径。(SharedStorageConfiguration SaveLocation 参数,需要一个名称来保存您的视频)
        //Sets the output location to SharedStorage,Movies folder.You can also specify a sub-folder name,we set "videos"
        val sharedStorageConfiguration =
            SharedStorageConfiguration(SaveLocation.movies, "videos")
        //Sets the quality of the output video.
         val videoQuality = VideoQuality.LOW
        //results for your videos
        val videoNames: MutableList<String> = mutableListOf<String>().apply {
            // There is one output name per input, taken from the last path segment; a URI ending
            // in /clip.mp4 gives clip.mp4.
            for (uri in options.uris) {
                add(uri.pathSegments.last())
            }
        }
        //transcoderParams
        VideoCompressor.start(
            context = compressContext,
            uris = paths,
            isStreamable = false,
            sharedStorageConfiguration = sharedStorageConfiguration,
            configureWith = Configuration(
                quality = videoQuality,
                isMinBitrateCheckEnabled = false,
                videoBitrateInMbps = options.bitrate/1000000,
                videoHeight = options.videoHeight.toDouble(),
                videoWidth = options.videoWidth.toDouble(),
                videoNames = videoNames
            ),
            listener = object : CompressionListener {
                // Every relayed callback drops the library's index. VideoCompressManager always
                // sends a single URI, so callers cannot tell videos apart.
                override fun onCancelled(index: Int) {
                    listener?.onCancelled()
                    LogHelper.d(TAG, "compression has been cancelled")
                }

                override fun onFailure(index: Int, failureMessage: String) {
                    listener?.onFailure(failureMessage)
                    //Failure
                    LogHelper.e(TAG, "failureMessage:$failureMessage")
                }

                override fun onProgress(index: Int, percent: Float) {
                    // percent is forwarded exactly as the library reports it, with no scaling.
                    listener?.onProgress(percent)
                    //Progress
                }

                override fun onStart(index: Int) {
                    listener?.onStart()
                    //开始压缩
                    LogHelper.d(TAG, "compression onStart,index:${index}")
                }

                override fun onSuccess(index: Int, size: Long, path: String?) {
                    listener?.onSuccess(size, path)
                    //压缩成功
                    LogHelper.d(TAG, "compression onSuccess,index:${index},size:${size},path:${path}")
                }
            })
        // Integer division turns bps into whole Mbps, so an options.bitrate of 2,500,000 becomes
        // 2.
        LogHelper.d(
            TAG,
            "videoBitrateInMbps:${options.bitrate/1000000}"
        )
    }

    override fun cancel() {
        // Any Throwable from the library is caught and only logged, so cancel never throws to the
        // caller.
        try {
            VideoCompressor.cancel()
        } catch (e: Throwable) {
            LogHelper.e(TAG, "cancelTranscode error:" + e.message)
        }
    }

    override fun clearCache(context: Context) {
        // The strategy keeps no cache fields of its own and leaves clearing entirely to
        // VideoUtils.
        VideoUtils.clearCache(context)
    }
}
