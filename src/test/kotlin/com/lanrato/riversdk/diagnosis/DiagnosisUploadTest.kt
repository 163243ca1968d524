/*
 * Runs the diagnosis page flow. A GlobalJSMethod bound to an SDKWebView receives startNetDetect
 * and then uploadLog through PageScript. The test idles the main looper until BackendStandIn holds
 * a work-order log with the given upload id. It then checks the ids and token, that the log has
 * ping, HTTP and traceroute sections with an HTTP 200, and a "success" toast. LoopbackNetwork is
 * installed in setUp, before any detection starts.
 */
package com.lanrato.riversdk.diagnosis

import android.app.Activity
import android.content.MutableContextWrapper
import android.os.Looper
import com.lanrato.riversdk.backend.BackendStandIn
import com.lanrato.riversdk.backend.PageScript
import com.lanrato.riversdk.backend.GameSetup
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.global.webview.model.GlobalJSMethod
import com.lanrato.riversdk.hostdr.HostDRManager
import com.lanrato.riversdk.hosts.HostManager
import com.lanrato.riversdk.latency.LoopbackNetwork
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DiagnosisUploadTest {

    // The bridge holds its page only weakly; the test keeps it reachable.
    private lateinit var pageView: SDKWebView

    @Before
    fun setUp() {
        RiverSDKApplicationProxy.init(RuntimeEnvironment.getApplication())
        SDKInformation.getInstance().gameConfig.putStringData("SECRETKEY", "secret")
        resetHostManager()
        HostDRManager.getInstance().init(HostManager(), "static-one", "example")
        BackendStandIn.start()
        LoopbackNetwork.install()
    }

    @After
    fun resetHostManager() {
        GameSetup.resetHostManager()
    }

    @Test
    fun pageStartsNetDetectAndUploadsItsLogToTheWorkOrder() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The web view is built over a MutableContextWrapper around the activity.
        pageView = SDKWebView(MutableContextWrapper(activity))
        val page = GlobalJSMethod().apply { setWebView(pageView) }
        PageScript.call(page, "startNetDetect", "{}")
        // Sent right after startNetDetect without waiting; the uploaded log holds the detection
        // output, so the wait below covers both calls.
        PageScript.call(page, "uploadLog", """{"feedbackId":"fb-1","uploadId":"up-1","token":"tk-1"}""")

        // Allows up to 120 seconds in 20 ms steps.
        val deadline = System.currentTimeMillis() + 120_000
        while (BackendStandIn.workOrderLogs.none { it["uploadId"] == "up-1" } && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // About 20 more idle rounds after the upload is seen, so main-thread work that follows it,
        // such as the toast, runs before the asserts.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        // Throws if the wait timed out without a matching upload.
        val upload = BackendStandIn.workOrderLogs.first { it["uploadId"] == "up-1" }
        assertEquals("fb-1", upload["uploadRelateId"])
        assertEquals("tk-1", upload["token"])
        val log = upload["log"].orEmpty()
        // The log is the failure message, so a miss shows what was uploaded.
        assertTrue(log, log.contains("Ping Task") && log.contains("Http Task") && log.contains("traceroute"))
        assertTrue(log, log.contains("httpCode:\t200"))
        assertEquals("success", ShadowToast.getTextOfLatestToast())
    }
}
