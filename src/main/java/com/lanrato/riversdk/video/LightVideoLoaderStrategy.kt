/*
 * Compresses videos through the light compressor library and relays its callbacks to a
 * VideoCompressListener. transcodeVideo turns ConfigOptions into a library Configuration with low
 * quality, the given size and a whole-Mbps bitrate, and saves output under a videos folder in
 * shared Movies storage. cancelTranscode stops the library's work, and clearVideoCache delegates
 * to deleteCompressVideo.
 */
package com.lanrato.riversdk.video

import android.content.Context

import com.lanranix.lightcompressorlibrary.VideoCompressor
import com.lanranix.lightcompressorlibrary.VideoQuality
import com.lanranix.lightcompressorlibrary.CompressionListener
import com.lanranix.lightcompressorlibrary.config.Configuration
import com.lanranix.lightcompressorlibrary.config.SaveLocation
import com.lanranix.lightcompressorlibrary.config.SharedStorageConfiguration
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.video.utils.deleteCompressVideo

class LightVideoLoaderStrategy : IVideoLoaderStrategy {
    internal val TAG = "LightVideoLoaderStrategy"

    override fun init(context: Context) {
    }

    /**
     * <pre>
     *  压缩视频配置参数
     * </pre>
     */
    override fun transcodeVideo(
        context: Context,
        options: ConfigOptions,
        videoCompressListener: VideoCompressListener?
    ) {
        // Integer division truncates the bitrate: 2,500,000 becomes 2 Mbps, and 800,000 becomes 0,
        // which is passed on as null. Each URI's last path segment names its output, so a URI with
        // no path segments makes last() throw.
        VideoCompressor.start(
            context = context.applicationContext,
            uris = options.uris,
            isStreamable = false,
            // where the output file will be saved
            sharedStorageConfiguration = SharedStorageConfiguration(
                saveAt = SaveLocation.movies,
                subFolderName = "videos"
            ),
            // configure the parameters
            configureWith = Configuration(
                quality = VideoQuality.LOW,
                isMinBitrateCheckEnabled = false,
                // Under 1 Mbps the whole-Mbps value would be 0; null lets the quality set the rate.
                videoBitrateInMbps = (options.bitrate / 1000000).takeIf { it > 0 },
                videoHeight = options.videoHeight.toDouble(),
                videoWidth = options.videoWidth.toDouble(),
                videoNames = options.uris.map { uri ->
                    uri.pathSegments.last()
                },
            ),
            listener = object : CompressionListener {
                // The library's index is dropped in every callback, so with several URIs the
                // listener cannot tell which video a progress, success or failure belongs to.
                override fun onProgress(index: Int, percent: Float) {
                    videoCompressListener?.onProgress(percent)
                }

                override fun onStart(index: Int) {
                    // Compression start
                    videoCompressListener?.onStart()
                    LogHelper.d(TAG, "compression onStart,index:$index")
                }

                override fun onSuccess(index: Int, size: Long, path: String?) {
                    // On Compression success
                    videoCompressListener?.onSuccess(size, path)
                    LogHelper.d(TAG, "compression onSuccess,index:$index,size:$size,path:$path")
                }

                override fun onFailure(index: Int, failureMessage: String) {
                    // On Failure
                    videoCompressListener?.onFailure(failureMessage)
                    LogHelper.e(TAG, "failureMessage:$failureMessage")
                }

                override fun onCancelled(index: Int) {
                    // On Cancelled
                    videoCompressListener?.onCancelled()
                    LogHelper.d(TAG, "compression has been cancelled")
                }
            },
        )
        // Logs the raw quotient, which reads 0 for rates under 1 Mbps even though null was passed
        // to the library.
        LogHelper.d(TAG, "videoBitrateInMbps:${options.bitrate / 1000000}")
    }

    override fun clearVideoCache(context: Context) {
        deleteCompressVideo(context)
    }

    override fun cancelTranscode() {
        // Any Throwable from cancel is logged and swallowed, so a failed cancel gives the caller
        // no signal.
        try {
            VideoCompressor.cancel()
        } catch (e: Throwable) {
            LogHelper.e(TAG, "cancelTranscode error:${e.message}")
        }
    }
}
