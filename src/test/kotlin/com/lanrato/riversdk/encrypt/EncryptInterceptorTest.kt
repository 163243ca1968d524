/*
 * Checks that a RequestManager2 request goes out encrypted while the cloud setting
 * sdkSecurityLevel is "2", and in plain form once that setting drops to "0". The test installs a
 * manifest holding a secret key and an RSA public key read from a stub file. It then starts
 * BackendStandIn and runs sqSDKInit, so the cloud settings reach the SDK settings. Next it
 * registers and logs in through post, which pairs the answer's result with the body BackendStandIn
 * recorded. After changing BackendStandIn's settings, it fetches the cloud settings again and
 * waits for the new level before logging in once more.
 */
package com.lanrato.riversdk.encrypt

import android.app.Activity
import android.os.Looper
import com.lanrato.riversdk.backend.BackendStandIn
import com.lanrato.riversdk.backend.GameSetup
import com.lanrato.riversdk.callback.ResultCallback
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.global.GlobalSDKApi
import com.lanrato.riversdk.global2.EndpointUrls
import com.lanrato.riversdk.hostdr.HostDRManager
import com.lanrato.riversdk.hosts.HostManager
import com.lanrato.riversdk.request.RequestManager2
import com.lanrato.riversdk.settings.CloudSettingsManager
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EncryptInterceptorTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Polls done for up to 10 seconds, idling the main looper between checks so posted callbacks
     * can run. On timeout it returns without failing, so the assertions that follow report the
     * failure.
     */
    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * The level arrives asynchronously through the cloud settings, so the test waits on this value
     * before it sends any request that depends on it.
     */
    private fun securityLevel() = SDKInformation.getInstance().getRiverSDKSettings(app).securityLevel

    /** Posts to [url] and returns the answer's result and the body the stand-in got over the wire. */
    private fun post(url: String, params: Map<String, String>): Pair<Int?, String> {
        var answer: JSONObject? = null
        // An error answer leaves answer null, so post waits the full 10 seconds and then returns a
        // null result.
        RequestManager2.getInstance().request(app, url, params, object : ResultCallback<JSONObject> {
            override fun callbackSuccess(result: JSONObject) {
                answer = result
            }

            override fun callbackError(error: String) {}
        })
        waitFor { answer != null }
        // The wire body is the latest recorded entry whose path the url ends with. If no entry
        // matches, last throws NoSuchElementException.
        return answer?.optInt("result") to BackendStandIn.wireBodies.last { url.endsWith(it.first) }.second
    }

    @Test
    fun loginGoesEncryptedWhileSecurityLevelAsksForItAndPlainOtherwise() {
        HostDRManager.getInstance().init(HostManager(), "static-one", "example")
        GameSetup.installManifest(secretKey = "enc-secret") {
            putString("RSA_SECRETKEY", File("stubs/backend/rsa_public.txt").readText().trim())
        }
        BackendStandIn.start()
        // This is kept equal to the secretKey given to installManifest above.
        BackendStandIn.cloudSecretKey = "enc-secret"
        BackendStandIn.cloudSettings = mapOf("sdkSecurityLevel" to "2")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        GlobalSDKApi().apply { onResume(activity) }.sqSDKInit(activity, object : SDKCallback() {
            override fun onResult(resultCode: Int, resultParams: Map<String, String>?) {}
        })
        // Requests sent before the level changes to "2" would not be encrypted, so login must wait
        // for it.
        waitFor { securityLevel() == "2" }

        val account = mapOf("loginName" to "enc@mail.example", "loginPwd" to "secret-pass")
        assertEquals(1, post(EndpointUrls.sdkRegisterUrl, account).first)
        val (result, wire) = post(EndpointUrls.loginUrl, account)
        // The stand-in found the registered account in the encrypted body, and its encrypted answer was read.
        assertEquals(1, result)
        assertTrue(wire.contains("encData="))
        // Neither the field name nor the password may appear in the encrypted wire body.
        assertFalse(wire.contains("loginPwd") || wire.contains("secret-pass"))

        BackendStandIn.cloudSettings = mapOf("sdkSecurityLevel" to "0")
        // Fetching the startup URL again is how the SDK picks up the changed cloud settings;
        // nothing refreshes them on its own here.
        CloudSettingsManager.init(app, EndpointUrls.sdkStartupUrl)
        waitFor { securityLevel() == "0" }
        val (plainResult, plainWire) = post(EndpointUrls.loginUrl, account)
        assertEquals(1, plainResult)
        // At level 0 the body is plain form encoding, so the field name and value appear as
        // written.
        assertTrue(plainWire.contains("loginPwd=secret-pass"))
    }
}
