/*
 * Compresses a video Uri by starting VideoManager's transcoder and turning its callbacks into one
 * suspending call that yields a Result<File>, run on the IO dispatcher. It also holds helpers that
 * set a target bitrate and a scaled-down resolution on a VideoInfo from level codes, and that read
 * width, height, bitrate, duration and mime type with MediaMetadataRetriever. The output folder
 * sits under the app's external files dir, or the internal one as a fallback, and can be deleted
 * as a whole. cancelCompressVideo stops the transcoder, and a pending call then fails when the
 * transcoder reports onCancelled.
 */
package com.lanrato.riversdk.video.utils

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.r1.a.FileUtils
import com.lanrato.riversdk.video.VideoCompressListener
import com.lanrato.riversdk.video.VideoManager
import com.lanrato.riversdk.video.model.BitRateCompressType
import com.lanrato.riversdk.video.model.BitRateType
import com.lanrato.riversdk.video.model.ResolutionCompressType
import com.lanrato.riversdk.video.model.VideoInfo
import com.lanrato.riversdk.video.model.getCompressBitRate
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

const val TAG = "VideoCompressUtils"
/**
 * Folder name that generateVideoParentPath appends to the app files dir; deleteCompressVideo
 * removes this whole folder.
 */
const val COMPRESS_VIDEO_DIR = "/Movies/videos"

fun cancelCompressVideo()
{
    // If VideoManager reports the stop through onCancelled, a pending compressVideo returns a
    // failure with the message "Transcode cancelled".
    VideoManager.cancelTranscode()
}

/**
 * 压缩参数调整配置
 * resolutionLevel：分辨率
 * bitRateLevel：压缩级别
 * bitRateInMbps：指定压缩码率
 */
suspend fun Uri.compressVideo(
    context: Context,
    resolutionLevel: Int,
    bitRateLevel: Int,
    bitRateInMbps: Int,
    listener: VideoCompressListener?
): Result<File> {
    // Transcoder failures and cancellations come out of translateVideo as exceptions, and
    // runCatching returns them as Result.failure so the caller does not get them thrown.
    return withContext(Dispatchers.IO) {
        runCatching {
            translateVideo(
                context,
                this@compressVideo,
                resolutionLevel,
                bitRateLevel,
                bitRateInMbps,
                listener
            )
        }
    }
}

/**
 * generateVideoParentPath first recreates the folder if it is missing, so the delete always gets a
 * path. Errors are only printed and logged, and never reach the caller.
 */
fun Context.deleteCompressVideo() {
    try {
        FileUtils.delete(generateVideoParentPath(COMPRESS_VIDEO_DIR))
    } catch (e: Exception) {
        e.printStackTrace()
        LogHelper.e(TAG, "deleteCompressVideo failed:${e.message}")
    }
}

/**
 * getExternalFilesDir returns null when shared storage is not available, so the internal filesDir
 * is used instead. The folder is created if needed, and the path string is returned either way.
 */
internal fun Context.generateVideoParentPath(folderName: String): String {
    val parentPath =
        getExternalFilesDir(null) ?: filesDir
    val path = parentPath?.absolutePath + File.separator + folderName
    val file = File(path)
    if (!file.exists()) {
        file.mkdirs()
    }
    return path
}

/**
 * Sets the receiver's bitrate and may shrink its width and height. Example: bitRateInMbps 3 gives
 * 3,000,000, the 2 Mbps floor keeps it, and an originBitrate of 2,500,000 caps the result at
 * 2,500,000.
 */
fun VideoInfo.compressConfig(
    originBitrate: Int,
    resolutionLevel: Int,
    bitRateLevel: Int,
    bitRateInMbps: Int,
) {
    // A non-zero Mbps value overrides the level table and is converted to bits per second.
    bitrate = if (bitRateInMbps != 0) {
        bitRateInMbps * 1000 * 1000
    } else {
        when (resolutionLevel) {
            ResolutionCompressType.HIGH.type -> {
                // Each resolution tier has its own base bitrate for getCompressBitRate: 6 Mbps for
                // HIGH, 4 for MEDIUM and 3 for LOW. A bitRateLevel that matches no case falls back
                // to Normal.
                val orgBitrate = 6_000_000
                when (bitRateLevel) {
                    BitRateCompressType.VERY_HIGH.type -> {
                        getCompressBitRate(BitRateType.VeryHigh(orgBitrate))
                    }

                    BitRateCompressType.HIGH.type -> {
                        getCompressBitRate(BitRateType.High(orgBitrate))
                    }

                    BitRateCompressType.NORMAL.type -> {
                        getCompressBitRate(BitRateType.Normal(orgBitrate))
                    }

                    BitRateCompressType.LOW.type -> {
                        getCompressBitRate(BitRateType.Low(orgBitrate))
                    }

                    BitRateCompressType.VERY_LOW.type -> {
                        getCompressBitRate(BitRateType.VeryLow(orgBitrate))
                    }

                    else -> {
                        getCompressBitRate(BitRateType.Normal(orgBitrate))
                    }
                }
            }

            ResolutionCompressType.MEDIUM.type -> {
                val orgBitrate = 4_000_000
                when (bitRateLevel) {
                    BitRateCompressType.VERY_HIGH.type -> {
                        getCompressBitRate(BitRateType.VeryHigh(orgBitrate))
                    }

                    BitRateCompressType.HIGH.type -> {
                        getCompressBitRate(BitRateType.High(orgBitrate))
                    }

                    BitRateCompressType.NORMAL.type -> {
                        getCompressBitRate(BitRateType.Normal(orgBitrate))
                    }

                    BitRateCompressType.LOW.type -> {
                        getCompressBitRate(BitRateType.Low(orgBitrate))
                    }

                    BitRateCompressType.VERY_LOW.type -> {
                        getCompressBitRate(BitRateType.VeryLow(orgBitrate))
                    }

                    else -> {
                        getCompressBitRate(BitRateType.Normal(orgBitrate))
                    }
                }
            }

            ResolutionCompressType.LOW.type -> {
                val orgBitrate = 3_000_000
                when (bitRateLevel) {
                    BitRateCompressType.VERY_HIGH.type -> {
                        getCompressBitRate(BitRateType.VeryHigh(orgBitrate))
                    }

                    BitRateCompressType.HIGH.type -> {
                        getCompressBitRate(BitRateType.High(orgBitrate))
                    }

                    BitRateCompressType.NORMAL.type -> {
                        getCompressBitRate(BitRateType.Normal(orgBitrate))
                    }

                    BitRateCompressType.LOW.type -> {
                        getCompressBitRate(BitRateType.Low(orgBitrate))
                    }

                    BitRateCompressType.VERY_LOW.type -> {
                        getCompressBitRate(BitRateType.VeryLow(orgBitrate))
                    }

                    else -> {
                        getCompressBitRate(BitRateType.Normal(orgBitrate))
                    }
                }
            }

            else -> {
                // A resolutionLevel that matches no tier uses Normal with 4 Mbps, the same as
                // MEDIUM's default. The resolution step below then leaves the size unchanged.
                getCompressBitRate(BitRateType.Normal(4_000_000))
            }
        }
    }

    //Keep the bitrate at no less than 2Mbps so the video quality is kept
    bitrate = bitrate.coerceAtLeast(2_000_000)

    // The cap is applied after the floor, so the final bitrate never exceeds the source and can
    // fall below 2 Mbps. Example: an origin of 1,200,000 against a computed 3,000,000 gives
    // 1,200,000, and an origin of 0 gives 0.
    bitrate = originBitrate.coerceAtMost(bitrate)
    LogHelper.i(TAG, "dest compress bitrate=$bitrate")
    // Scaling runs only when either side reaches the tier's value. At exactly that size,
    // compressResolution leaves the larger side unchanged.
    when (resolutionLevel) {
        ResolutionCompressType.HIGH.type -> {
            if (width >= ResolutionCompressType.HIGH.value || height >= ResolutionCompressType.HIGH.value) {
                compressResolution(this, ResolutionCompressType.HIGH.value)
            }
        }

        ResolutionCompressType.MEDIUM.type -> {
            if (width >= ResolutionCompressType.MEDIUM.value || height >= ResolutionCompressType.MEDIUM.value) {
                compressResolution(this, ResolutionCompressType.MEDIUM.value)
            }
        }

        ResolutionCompressType.LOW.type -> {
            if (width >= ResolutionCompressType.LOW.value || height >= ResolutionCompressType.LOW.value) {
                compressResolution(this, ResolutionCompressType.LOW.value)
            }
        }
    }
}

/**
 * Scales the larger side down to largerSide and keeps the aspect ratio with integer division,
 * which truncates. Example: 1920x1080 with 1280 becomes 1280x720, and 1080x1920 becomes 720x1280.
 */
fun compressResolution(videoInfo: VideoInfo, largerSide: Int) {
    if (videoInfo.width >= videoInfo.height) {
        // The height must be computed before width is overwritten, because it divides by the old
        // width.
        videoInfo.height = (videoInfo.height * largerSide) / videoInfo.width
        videoInfo.width = largerSide
    } else {
        videoInfo.width = (videoInfo.width * largerSide) / videoInfo.height
        videoInfo.height = largerSide
    }
}

/**
 * If setDataSource or parsing throws, the error is printed and VideoInfo(0, 0, 0) is returned.
 * release in finally runs on both paths. A missing single key gives 0 or an empty string rather
 * than a failure.
 */
internal fun getVideoInfo(context: Context, videoPath: Uri): VideoInfo {
    val mmr = MediaMetadataRetriever()
    try {
        mmr.setDataSource(context, videoPath)
        val width: Double = prepareVideoWidth(mmr)
        val height: Double = prepareVideoHeight(mmr)
        val bitRate: Double = prepareVideoBitRate(mmr)
        val duration: Long = prepareVideoDuration(mmr)
        val mimeType = prepareVideoMimeType(mmr)
        return VideoInfo(
            width.toInt(),
            height.toInt(),
            bitRate.toInt(),
            duration,
            mimeType,
        )
    } catch (e: Exception) {
        e.printStackTrace()
    } finally {
        mmr.release()
    }
    return VideoInfo(0, 0, 0)
}

private suspend fun translateVideo(
    context: Context,
    uri: Uri,
    resolutionLevel: Int,
    bitRateLevel: Int,
    bitRateInMbps: Int,
    listener: VideoCompressListener?
): File {
    // Bridges the transcoder's callback API into one suspension. The coroutine resumes with the
    // output File on success, and with an exception on failure or cancellation.
    return suspendCancellableCoroutine { cont ->
        VideoManager.transcodeVideo(
            context,
            uri,
            resolutionLevel,
            bitRateLevel,
            bitRateInMbps,
            object : VideoCompressListener {
                // Each event is handled here first and then passed to the caller's optional
                // listener, so a null listener only skips the forwarding.
                override fun onStart() {
                    LogHelper.i(TAG, "onStart")
                    listener?.onStart()
                }

                override fun onSuccess(videoSize: Long, filePath: String?) {
                    if (filePath != null) {
                        cont.resume(File(filePath))
                    }
                    LogHelper.i(TAG, "onSuccess filePath=$filePath")
                    listener?.onSuccess(videoSize, filePath)
                }

                override fun onFailure(failureMessage: String) {
                    cont.resumeWithException(Exception(failureMessage))
                    LogHelper.e(TAG, "onFailure,failureMessage:$failureMessage")
                    listener?.onFailure(failureMessage)
                }

                override fun onProgress(progress: Float) {
                    listener?.onProgress(progress)
                }

                override fun onCancelled() {
                    cont.resumeWithException(Exception("Transcode cancelled"))
                    LogHelper.i(TAG, "onCancelled")
                    listener?.onCancelled()
                }
            },
        )
    }
}

/**
 * The metadata value is read as a string; null or empty gives 0.0. A non-numeric string throws
 * NumberFormatException, which getVideoInfo catches.
 */
internal fun prepareVideoWidth(mediaMetadataRetriever: MediaMetadataRetriever): Double {
    val width: String? =
        mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
    return if (width.isNullOrEmpty()) 0.0 else width.toDouble()
}

internal fun prepareVideoHeight(mediaMetadataRetriever: MediaMetadataRetriever): Double {
    val height: String? =
        mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
    return if (height.isNullOrEmpty()) 0.0 else height.toDouble()
}

internal fun prepareVideoBitRate(mediaMetadataRetriever: MediaMetadataRetriever): Double {
    val bitRate: String? =
        mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)
    return if (bitRate.isNullOrEmpty()) 0.0 else bitRate.toDouble()
}

internal fun prepareVideoDuration(mediaMetadataRetriever: MediaMetadataRetriever): Long {
    val duration: String? =
        mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
    // The duration is in milliseconds and is parsed as Long, so a non-integer string throws here.
    return if (duration.isNullOrEmpty()) 0 else duration.toLong()
}

internal fun prepareVideoMimeType(mediaMetadataRetriever: MediaMetadataRetriever): String {
    val mimeType: String? =
        mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)
    // A missing mime type becomes an empty string, so VideoInfo always gets a non-null value.
    return if (mimeType.isNullOrEmpty()) "" else mimeType
}
