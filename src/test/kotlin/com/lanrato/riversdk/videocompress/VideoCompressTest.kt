package com.lanrato.riversdk.videocompress

import android.app.Activity
import android.content.MutableContextWrapper
import android.media.MediaMetadataRetriever
import android.net.Uri
import com.lanrato.riversdk.backend.PageScript
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.global.webview.model.GlobalJSMethod
import com.lanrato.riversdk.stats.VideoConfigHolder
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class VideoCompressTest {

    // The bridge holds its page only weakly; the test keeps it reachable.
    private lateinit var pageView: SDKWebView

    private class Result : VideoCompressListener {
        val done = CountDownLatch(1)
        var path: String? = null
        var failure: String? = null
        var progress = 0f
        override fun onStart() {}
        override fun onProgress(percent: Float) {
            progress = percent
        }
        override fun onSuccess(size: Long, path: String?) {
            this.path = path
            done.countDown()
        }
        override fun onFailure(failureMessage: String) {
            failure = failureMessage
            done.countDown()
        }
        override fun onCancelled() {
            done.countDown()
        }
    }

    private fun compress(activity: Activity, file: File): Result {
        val config = VideoConfigHolder.getVideoConfigInfo()
        val result = Result()
        VideoCompressManager.compressVideo(
            activity, Uri.fromFile(file), config.presetLevel, config.bitRateLevel, config.bitRateInMbps, result
        )
        result.done.await(10, TimeUnit.SECONDS)
        return result
    }

    @Test
    fun pageConfiguredCompressionWritesTheVideoAndClearCacheRemovesIt() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        pageView = SDKWebView(MutableContextWrapper(activity))
        val page = GlobalJSMethod().apply { setWebView(pageView) }
        PageScript.call(page, "compressVideoConfig", """{"presetLevel":2,"bitRateLevel":3,"bitRateInMbps":0}""")
        val input = File(activity.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(20_000) { it.toByte() }) }
        val source = DataSource.toDataSource(activity, Uri.fromFile(input))
        mapOf(
            MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH to "1920",
            MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT to "1080",
            MediaMetadataRetriever.METADATA_KEY_BITRATE to "8000000",
            MediaMetadataRetriever.METADATA_KEY_DURATION to "4000"
        ).forEach { (key, value) -> ShadowMediaMetadataRetriever.addMetadata(source, key, value) }

        val result = compress(activity, input)

        val output = File(result.path!!)
        assertArrayEquals(input.readBytes(), output.readBytes())
        assertEquals(100f, result.progress)
        PageScript.call(page, "clearVideoCache", "{}")
        assertFalse(output.exists())
    }

    @Test
    fun missingInputFileEndsInFailure() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        val result = compress(activity, File(activity.cacheDir, "gone.mp4"))

        assertEquals(null, result.path)
        assertTrue(result.failure!!.isNotEmpty())
    }
}
