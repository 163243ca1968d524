/*
 * Drives the FAQ page's file chooser inside WebViewActivity. The page's file input opens the SDK's
 * choice dialog, a button in it starts a picker, and the picker's result is handed back to the
 * page's ValueCallback. VideoCompressManager gets a strategy that records its options before
 * delegating to LightVideoCompressStrategy, so each test checks both what reached the page and
 * what the compressor was asked to do. ShadowMediaMetadataRetriever metadata makes a plain byte
 * file read as a video. answers counts callback calls, so each step waits for its own count.
 */
package com.lanrato.riversdk.core.webveiew

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebView
import com.lanrato.riversdk.backend.GameSetup
import com.lanrato.riversdk.backend.GameSetup.idleUntil
import com.lanrato.riversdk.backend.PageScript
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.callback.ShowViewCallback
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.global.GlobalSDKApi
import com.lanrato.riversdk.hostdr.HostDRManager
import com.lanrato.riversdk.hosts.HostManager
import com.lanrato.riversdk.videocompress.LightVideoCompressStrategy
import com.lanrato.riversdk.videocompress.VideoCompressListener
import com.lanrato.riversdk.videocompress.VideoCompressManager
import com.lanrato.riversdk.videocompress.VideoCompressOptions
import com.lanrato.riversdk.videocompress.VideoCompressStrategy
import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class SDKFileChooserTest {

    private val app = RuntimeEnvironment.getApplication()

    /** What the compressor was given; it compresses with the SDK's own strategy. */
    private val given = mutableListOf<VideoCompressOptions>()

    /**
     * Counts every ValueCallback call, including those with null; answered keeps only the latest
     * value and is null after a cancel.
     */
    private var answers = 0
    private var answered: Array<Uri>? = null

    @Before
    fun setUp() {
        RiverSDKApplicationProxy.init(app)
        SDKInformation.getInstance().gameConfig.apply {
            putStringData("PRODUCTID", "1001")
            putStringData("GAMECODE", "demo")
            putStringData("SECRETKEY", "secret")
        }
        GameSetup.resetHostManager()
        HostDRManager.getInstance().init(HostManager(), "static-one", "example")
        val light = LightVideoCompressStrategy()
        // Class delegation forwards every other member to light; only compress is overridden, to
        // record its options first.
        VideoCompressManager.setStrategy(object : VideoCompressStrategy by light {
            override fun compress(context: Context, options: VideoCompressOptions, listener: VideoCompressListener?) {
                given += options
                light.compress(context, options, listener)
            }
        })
    }

    @After
    fun tearDown() {
        GameSetup.resetHostManager()
    }

    /** The FAQ page, as the game opens it. */
    private fun openFaq(): Pair<WebViewActivity, WebView> {
        // The FAQ call starts WebViewActivity through an intent, which the shadow records and the
        // next line uses to build the page.
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        GlobalSDKApi().sqSDKPresentFAQView(game, object : ShowViewCallback() {
            override fun onViewShow() {}
            override fun onViewDismiss() {}
        })
        val page = Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // Depth-first walk that returns the first WebView found, or null.
        fun find(v: View): WebView? = v as? WebView
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return page to find(page.findViewById(android.R.id.content))!!
    }

    /** The page's file input asks for a file, and the dialog's button [idName] is pressed. */
    private fun askAndChoose(webView: WebView, idName: String) {
        // The file chooser params are null; the callback both counts the answer and keeps its
        // value.
        webView.webChromeClient!!.onShowFileChooser(webView, ValueCallback { answers++; answered = it }, null)
        // The button is found by its resource id name in the dialog the chooser just opened.
        ShadowDialog.getLatestDialog().findViewById<View>(app.resources.getIdentifier(idName, "id", app.packageName)).performClick()
    }

    /** A file that the device's media reader sees as a 1920x1080, 8 Mbps video. */
    private fun video(): File {
        // 50,000 bytes cycling through every byte value; the content matters only for the byte
        // comparison later.
        val file = File(app.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(50_000) { it.toByte() }) }
        val source = DataSource.toDataSource(app, Uri.fromFile(file))
        // The metadata is keyed by this file's data source: 1920x1080, 8,000,000 bps and 4,000 ms.
        mapOf(
            MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH to "1920",
            MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT to "1080",
            MediaMetadataRetriever.METADATA_KEY_BITRATE to "8000000",
            MediaMetadataRetriever.METADATA_KEY_DURATION to "4000"
        ).forEach { (key, value) -> ShadowMediaMetadataRetriever.addMetadata(source, key, value) }
        return file
    }

    @Test
    fun pickedVideoReachesThePageCompressedWithThePageSettings() {
        val (page, webView) = openFaq()
        val bridge = shadowOf(webView).getJavascriptInterface("sdkCtrl")
        // The page sets its compression settings before the pick, so they apply to the next video.
        PageScript.call(bridge, "compressVideoConfig", """{"presetLevel":0,"bitRateInMbps":3}""")

        askAndChoose(webView, "tv_video")
        val picker = shadowOf(page).nextStartedActivityForResult.intent
        // The video button opens a picker over video media.
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, picker.data)
        val input = video()
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(input)))
        idleUntil { answers > 0 }

        val output = File(answered!!.single().path!!)
        // The page gets a file whose bytes equal the input's.
        assertArrayEquals(input.readBytes(), output.readBytes())
        // Exactly one compression was asked for: 960x540, half of each side of the 1920x1080
        // source, at 3,000,000 bps, the page's 3 Mbps.
        assertEquals(listOf(Triple(960, 540, 3_000_000)), given.map { Triple(it.videoWidth, it.videoHeight, it.bitrate) })
        // The cache-clearing call deletes the file that was handed to the page.
        PageScript.call(bridge, "clearVideoCache", "{}")
        assertFalse(output.exists())
    }

    @Test
    fun cancelAnEmptyPickerAndAFailedCompressionAnswerThePageWithNothing() {
        val (page, webView) = openFaq()
        // Cancel answers at once without starting a picker, so the count reaches 1 with null.
        askAndChoose(webView, "tv_cancel")
        idleUntil { answers == 1 }
        assertNull(answered)

        askAndChoose(webView, "tv_album")
        val album = shadowOf(page).nextStartedActivityForResult.intent
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, album.data)
        // A cancelled picker with no data also answers null.
        shadowOf(page).receiveResult(album, Activity.RESULT_CANCELED, null)
        idleUntil { answers == 2 }
        assertNull(answered)

        // A video whose size the media reader cannot read is not compressed.
        askAndChoose(webView, "tv_video")
        // Only 10 bytes and no metadata were added for this file, so its size cannot be read.
        val unreadable = File(app.cacheDir, "broken.mp4").apply { writeBytes(ByteArray(10)) }
        shadowOf(page).receiveResult(shadowOf(page).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().setData(Uri.fromFile(unreadable)))
        idleUntil { answers == 3 }
        assertNull(answered)
        // None of the three paths reached the compressor.
        assertEquals(emptyList<VideoCompressOptions>(), given)
    }
}
