/*
 * Tests that the SDK fetches cloud settings at startup and stores them only when their signature
 * checks out. Setup resets host state, installs a game manifest and gives BackendStandIn the keys
 * it signs with. Tests then poll with waitFor, idling the main looper, until the asynchronous work
 * lands. The first test goes through GlobalSDKApi resume and init and expects the settings plus a
 * switch of the brand host. The second calls CloudSettingsManager directly with a mismatched key
 * and expects nothing stored.
 */
package com.lanrato.riversdk.settings

import android.app.Activity
import android.os.Looper
import com.lanrato.riversdk.backend.BackendStandIn
import com.lanrato.riversdk.backend.GameSetup
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.global.GlobalSDKApi
import com.lanrato.riversdk.global.GlobalSDKApplication
import com.lanrato.riversdk.global2.EndpointUrls
import com.lanrato.riversdk.hostdr.HostDRManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CloudSettingsManagerTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Runs the after-test reset here too, so each test starts from cleared host state whatever
        // ran before it.
        resetHosts()
        GameSetup.installManifest(gameCode = "cloud-demo", secretKey = "cloud-test-secret")
        BackendStandIn.start()
        BackendStandIn.cloudSecretKey = "cloud-test-secret"
        BackendStandIn.hostSignKey = "YOUR_SIGN_KEY"
    }

    /** Each test starts the hosts afresh, as a new process would. */
    @After
    fun resetHosts() {
        GameSetup.resetHostManager()
        GlobalSDKApplication.mIsInit = false
        // The stored brand host lives in this application's preferences; the next test brings its own.
        RiverSDKApplicationProxy::class.java.getDeclaredField("application").apply { isAccessible = true }.set(null, null)
        BackendStandIn.cloudSettings = emptyMap()
        BackendStandIn.upgradeHosts = emptyList()
    }

    /**
     * Gives up silently after ten seconds; the assertions that follow then report what is missing.
     */
    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * Counts startup requests so far, so comparing before and after picks out a new request from
     * earlier ones.
     */
    private fun startupsReceived() = BackendStandIn.received.count { it.first == "sdk/startup" }

    @Test
    fun initFetchesSignedCloudSettingsAndSwitchesToTheUpgradedBrandHost() {
        BackendStandIn.cloudSettings = mapOf("appLanguage" to "ko", "thirdLoginList" to "google,facebook")
        BackendStandIn.upgradeHosts = listOf("static-one.example" to 9, "upgraded-brand.example" to -1)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        // As a game does: resume (the SDK loads the game's configuration), then init.
        val sdk = GlobalSDKApi()
        sdk.onResume(activity)
        // sqSDKInit is called only once onResume has loaded the game code.
        waitFor { SDKInformation.getInstance().gameConfig.getStringData("GAMECODE") == "cloud-demo" }
        sdk.sqSDKInit(activity, object : SDKCallback() {
            override fun onResult(resultCode: Int, resultParams: Map<String, String>?) {}
        })
        waitFor {
            SDKInformation.getInstance().getRiverSDKSettings(app).appLanguage == "ko" &&
                HostDRManager.getInstance().getBrandHost() == "upgraded-brand.example"
        }

        val settings = SDKInformation.getInstance().getRiverSDKSettings(app)
        assertEquals("ko", settings.appLanguage)
        assertEquals(listOf("google", "facebook"), settings.thirdLoginList)
        // The login endpoint is built on the upgraded brand host, showing that the switch reached
        // derived URLs.
        assertEquals("https://gpassport.upgraded-brand.example/login/dirLogin", EndpointUrls.dirLoginUrl)
    }

    @Test
    fun settingsSignedWithAnotherKeyAreNotStored() {
        SDKInformation.getInstance().gameConfig.putStringData("SECRETKEY", "cloud-test-secret")
        HostDRManager.getInstance().init(com.lanrato.riversdk.hosts.HostManager(), "static-one", "example")
        BackendStandIn.cloudSettings = mapOf("appLanguage" to "ja")
        // The backend signs with a key different from the game's SECRETKEY, so verification should
        // reject these settings.
        BackendStandIn.cloudSecretKey = "someone-else"
        val before = startupsReceived()

        CloudSettingsManager.init(app, EndpointUrls.sdkStartupUrl)
        waitFor { startupsReceived() > before }
        // Seeing the request is not enough, because its reply is handled afterwards. This pause
        // plus an idle gives that handling time to store anything before the check.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()

        // The empty default comes back, so no language was stored.
        assertEquals("", CloudSettingsManager.getString(app, "RIVERSDK_APP_LANGUAGE", ""))
    }
}
