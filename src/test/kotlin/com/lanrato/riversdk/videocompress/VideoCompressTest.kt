/*
 * Compresses a Uri for a file that is never created in the activity's cache dir, using the
 * settings that VideoConfigHolder returns. It waits up to 10 seconds for the listener to report an
 * end, then expects no output path and a non-empty failure message.
 */
package com.lanrato.riversdk.videocompress

import android.app.Activity
import android.net.Uri
import com.lanrato.riversdk.stats.VideoConfigHolder
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A page's picked video compressed with its settings is tested through the file input (SDKFileChooserTest). */
@RunWith(RobolectricTestRunner::class)
class VideoCompressTest {

    private class Result : VideoCompressListener {
        /**
         * Has a count of 1, so the first success, failure or cancel releases the wait.
         */
        val done = CountDownLatch(1)
        var path: String? = null
        var failure: String? = null
        override fun onStart() {}
        override fun onProgress(percent: Float) {}
        override fun onSuccess(size: Long, path: String?) {
            this.path = path
            done.countDown()
        }
        override fun onFailure(failureMessage: String) {
            failure = failureMessage
            done.countDown()
        }
        /**
         * A cancel also releases the wait, but it leaves both path and failure null.
         */
        override fun onCancelled() {
            done.countDown()
        }
    }

    @Test
    fun missingInputFileEndsInFailure() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val config = VideoConfigHolder.getVideoConfigInfo()
        val result = Result()
        VideoCompressManager.compressVideo(
            activity, Uri.fromFile(File(activity.cacheDir, "gone.mp4")), config.presetLevel, config.bitRateLevel,
            config.bitRateInMbps, result
        )
        // The await's result is not checked. If nothing arrives in time, failure is still null and
        // the assertion below fails on it.
        result.done.await(10, TimeUnit.SECONDS)

        assertEquals(null, result.path)
        assertTrue(result.failure!!.isNotEmpty())
    }
}
