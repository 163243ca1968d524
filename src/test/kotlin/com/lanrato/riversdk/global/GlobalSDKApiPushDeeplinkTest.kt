package com.lanrato.riversdk.global

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.lanrato.riversdk.backend.BackendStandIn
import com.lanrato.riversdk.backend.GameSetup
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.deeplink.DeeplinkParamsCollector
import com.lanrato.riversdk.global.popup.deeplink_popup.GlobalDeeplinkPopupMgr
import com.lanrato.riversdk.hostdr.HostDRManager
import com.lanrato.riversdk.hosts.HostManager
import com.lanrato.riversdk.notification.NotificationManager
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

@RunWith(RobolectricTestRunner::class)
class GlobalSDKApiPushDeeplinkTest {

    /**
     * JUnit makes a new instance per test, so each test gets a fresh activity taken through its
     * whole lifecycle.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val sdk = GlobalSDKApi()

    @Before
    fun setUp() {
        RiverSDKApplicationProxy.init(RuntimeEnvironment.getApplication())
        SDKInformation.getInstance().gameConfig.putStringData("SECRETKEY", "secret")
        // The host manager is reset here and again as @After, so host state left by another test
        // class in the same process does not carry in.
        resetHostManager()
        HostDRManager.getInstance().init(HostManager(), "static-one", "example")
        BackendStandIn.start()
        // Cleared after start() so that the counts in sent() see only this test's requests.
        BackendStandIn.received.clear()
        // Empty ids stand for "not logged in" and "not in a server"; tests set them to move into
        // those states.
        UserInformation.getInstance().userId = ""
        UserInformation.getInstance().serverId = ""
    }

    @After
    fun resetHostManager() {
        GameSetup.resetHostManager()
    }

    /** What reached [path], waiting up to 20 s for [expected] requests (2 s when none is expected). */
    private fun sent(path: String, expected: Int = 0): List<Map<String, String>> {
        // An expected count of 0 waits 2 s, and any positive count waits 20 s.
        val deadline = System.currentTimeMillis() + if (expected == 0) 2_000 else 20_000
        // coerceAtLeast(1) makes an expected 0 still wait for one request: none arriving costs the
        // whole 2 s, while a stray one ends the wait early and is returned, so the caller's
        // empty-list check fails.
        while (System.currentTimeMillis() < deadline && BackendStandIn.received.count { it.first == path } < expected.coerceAtLeast(1)) {
            // Idling runs callbacks posted to the main thread, and the sleep gives background
            // request threads time between rounds.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // Returns every matching body, even beyond the expected count, so callers that compare
        // whole lists also catch duplicates.
        return BackendStandIn.received.filter { it.first == path }.map { it.second }
    }

    @Test
    fun notificationIntentOpensItsLinkInTheBrowser() {
        // The extras a notification tap delivers: the action "browser" and the link to open.
        sdk.onNewIntent(activity, Intent().putExtra("FUNCTION_OPEN", "browser").putExtra("FORWARD_LINK", "https://example.com/n"))
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        // Either the encoded or the plain form of the link in the data string passes.
        assertTrue(opened.dataString!!.contains(Uri.encode("https://example.com/n")) || opened.dataString!!.contains("example.com/n"))
    }

    @Test
    fun notificationClickWaitsForLoginThenIsReported() {
        // A click before login sends nothing within the 2 s window.
        NotificationManager.onNotificationClick(activity, "send-1")
        assertEquals(emptyList<Map<String, String>>(), sent("game_message/open_times"))
        UserInformation.getInstance().userId = "u1"
        // Reporting the server once a user id is set releases the held click, which arrives with
        // its SEND_ID.
        sdk.sqSDKReportServerCode(activity, "s1", "r1", "Hero")
        assertEquals(listOf("send-1"), sent("game_message/open_times", 1).map { it["SEND_ID"] })
    }

    @Test
    fun aNewTokenReachesTheBackend() {
        UserInformation.getInstance().userId = "u1"
        // Firebase Messaging hands the token to the upload callback.
        NotificationManager.TokenUploadCallback(activity).onSuccess("tok-1")
        val upload = sent("game_message/collect_token", 1).single()
        // The token is sent Base64-encoded without line wraps under firebaseToken, together with
        // the current user id.
        assertEquals(android.util.Base64.encodeToString("tok-1".toByteArray(), android.util.Base64.NO_WRAP), upload["firebaseToken"])
        assertEquals("u1", upload["userId"])
    }

    @Test
    fun deepLinkReachesTheGameServerOnlyWhileInAServer() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("mygame://open?deep_link_data=d1&deep_link_sign=s1"))
        // With empty user and server ids the link sends nothing to enterServerV2; the same link
        // after both are set sends exactly one request.
        sdk.onNewIntent(activity, link)
        assertEquals(0, sent("sdkInit/enterServerV2").size)
        UserInformation.getInstance().userId = "u1"
        UserInformation.getInstance().serverId = "s1"
        sdk.onNewIntent(activity, link)
        assertEquals(1, sent("sdkInit/enterServerV2", 1).size)
    }

    @Test
    fun collectedDeepLinkWinsAndAnAdChannelPairIsUsedOnce() {
        // Clears links collected by earlier tests, so only this test's inputs count.
        DeeplinkParamsCollector.clearMemoryCache(activity)
        GlobalDeeplinkPopupMgr.onSuccess(1, mutableMapOf("deep_link_data" to "ad", "deep_link_sign" to "sig"))
        // This link carries data and no sign, and it beats the ad-channel pair given just before.
        sdk.onNewIntent(activity, Intent(Intent.ACTION_VIEW, Uri.parse("mygame://open?deep_link_data=d1")))
        val collected = GlobalDeeplinkPopupMgr.buildDeeplinkStartBundle()
        assertEquals("d1" to "", collected.getString("deepLinkData") to collected.getString("deepLinkSign"))
        // The same pair given again is now returned, and giving it a third time yields an empty
        // bundle, so each pair is used at most once.
        GlobalDeeplinkPopupMgr.onSuccess(1, mutableMapOf("deep_link_data" to "ad", "deep_link_sign" to "sig"))
        assertEquals("ad", GlobalDeeplinkPopupMgr.buildDeeplinkStartBundle().getString("deepLinkData"))
        GlobalDeeplinkPopupMgr.onSuccess(1, mutableMapOf("deep_link_data" to "ad", "deep_link_sign" to "sig"))
        assertTrue(GlobalDeeplinkPopupMgr.buildDeeplinkStartBundle().isEmpty)
    }

    @Test
    fun theInstallsAdChannelDataReachesTheGameAtInit() {
        GameSetup.installManifest()
        BackendStandIn.installInfo = mapOf("deep_link_data" to "ad1", "deep_link_sign" to "sig1")
        val adChannel = ArrayList<Map<String, String>?>()
        // Registered before init, so that every delivery during init lands in adChannel.
        sdk.sqSDKSetAdChannelDataCallback(activity, object : SDKCallback() {
            override fun onResult(code: Int, params: Map<String, String>?) {
                adChannel.add(params)
            }
        })
        sdk.sqSDKInit(activity, object : SDKCallback() {
            override fun onResult(code: Int, params: Map<String, String>?) {}
        })
        // Polls up to 20 s for the first delivery; the assertion then also rules out a second one.
        val deadline = System.currentTimeMillis() + 20_000
        while (adChannel.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(listOf(mapOf("deep_link_data" to "ad1", "deep_link_sign" to "sig1")), adChannel)
    }
}
