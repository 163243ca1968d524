package com.lanrato.riversdk.global

import android.app.Activity
import com.lanrato.riversdk.backend.BackendStandIn
import com.lanrato.riversdk.backend.GameSetup
import com.lanrato.riversdk.backend.GameSetup.idleUntil
import com.lanrato.riversdk.backend.RemoteConfigStandIn
import com.lanrato.riversdk.hostdr.HostDRManager
import com.lanrato.riversdk.hosts.HostManager
import com.lanrato.riversdk.sign.SignUtils
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** Remote Config fetched at the game's start reaches the SDK: a signed host list moves the brand host. */
@RunWith(RobolectricTestRunner::class)
class GlobalSDKApiRemoteConfigTest {
    private val hosts = JSONArray().put(JSONObject().put("host", "static-two.example").put("priority", -1)).toString()

    private fun logged(tag: String, text: String) = ShadowLog.getLogsForTag("RiverSDK/$tag").any { it.msg.contains(text) }

    @Before
    fun setUp() {
        BackendStandIn.start()
        GameSetup.resetHostManager()
        GameSetup.installManifest()
        ShadowLog.reset()
    }

    /** The Remote Config server holds the host list with [sign]; the game starts and the SDK applies what it fetched. */
    private fun startWithHostSign(sign: String) {
        RemoteConfigStandIn.values["hosts"] = hosts
        RemoteConfigStandIn.values["sign"] = sign
        // The game's Application sets the SDK's hosts up for its brand, then its Activity is created.
        HostDRManager.getInstance().init(HostManager(), "static-one", "example")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        GlobalSDKApi().onCreate(activity)
        // Refused, or the new brand host is in use.
        idleUntil { logged("HostUpgrader", "sign mismatch") || logged("HostDRManager", "use static host, host:static-two.example") }
    }

    @Test
    fun aSignedHostListMovesTheNextRequestsToTheNewBrandHostAndAWrongSignDoesNot() {
        startWithHostSign(SignUtils.sign(hosts + "YOUR_SIGN_KEY") + "0")
        assertEquals("https://gpassport.static-one.example/", HostDRManager.getInstance().getUrl(1))

        ShadowLog.reset()
        startWithHostSign(SignUtils.sign(hosts + "YOUR_SIGN_KEY"))
        assertEquals("https://gpassport.static-two.example/", HostDRManager.getInstance().getUrl(1))
        // The stand-in answers on the new host.
        assertEquals(1, GameSetup.register("moved@mail.example")?.optInt("result"))
    }
}
