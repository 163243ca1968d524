/*
 * Runs the SDK's RequestManager against BackendStandIn under Robolectric. setUp initialises the
 * application proxy, gives the game config a secret key, builds a fresh HostDRManager for the
 * static-one/example brand and starts BackendStandIn. Each test sends requests through send, which
 * blocks until a callback fires, and checks the parsed answers. Account names carry
 * System.nanoTime so that registrations from separate tests do not collide.
 */
package com.lanrato.riversdk.backend

import android.os.Looper
import com.lanrato.riversdk.callback.ResultCallback
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.global2.EndpointUrls
import com.lanrato.riversdk.hostdr.HostDRManager
import com.lanrato.riversdk.hosts.HostManager
import com.lanrato.riversdk.request.RequestManager
import com.lanrato.riversdk.request.RequestTask
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BackendStandInTest {

    @Before
    fun setUp() {
        RiverSDKApplicationProxy.init(RuntimeEnvironment.getApplication())
        SDKInformation.getInstance().gameConfig.putStringData("SECRETKEY", "secret")
        // Called here as well as after each test, so the first test also starts with no cached
        // instance before init.
        resetHostManager()
        HostDRManager.getInstance().init(HostManager(), "static-one", "example")
        BackendStandIn.start()
    }

    /** The brand host is resolved once per HostDRManager instance; other tests get a fresh one too. */
    @After
    fun resetHostManager() {
        GameSetup.resetHostManager()
    }

    private fun send(url: String, params: Map<String, String>): Any? {
        var answer: Any? = null
        val task = RequestTask.obtain()
        task.url = url
        task.setRequestEntity(params)
        task.callback = object : ResultCallback<JSONObject> {
            override fun callbackSuccess(result: JSONObject) {
                answer = result
            }

            override fun callbackError(error: String) {
                answer = error
            }
        }
        RequestManager.getInstance().execute(task)
        // Polls for up to ten seconds, idling the main looper each round so that callbacks posted
        // to it run. On timeout send returns null, and the caller's cast or assertion then fails.
        val deadline = System.currentTimeMillis() + 10_000
        while (answer == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return answer
    }

    @Test
    fun registeredAccountLogsIn() {
        val account = mapOf("loginName" to "ann${System.nanoTime()}", "loginPwd" to "pw1")
        val registered = send(EndpointUrls.sdkRegisterUrl, account) as JSONObject

        val login = send(EndpointUrls.loginUrl, account) as JSONObject

        // A result of 1 marks success; the wrong-password test shows 0 for a refusal.
        assertEquals(1, login.optInt("result"))
        // Matching UIDs show that login found the account that register created.
        assertEquals(registered.getJSONObject("data").getString("UID"), login.getJSONObject("data").getString("UID"))
    }

    @Test
    fun wrongPasswordIsRefusedWithResultZero() {
        val name = "bob${System.nanoTime()}"
        send(EndpointUrls.sdkRegisterUrl, mapOf("loginName" to name, "loginPwd" to "right"))

        val login = send(EndpointUrls.loginUrl, mapOf("loginName" to name, "loginPwd" to "wrong")) as JSONObject

        assertEquals(0, login.optInt("result"))
        assertEquals("Wrong account or password", login.optString("msg"))
    }

    @Test
    fun unansweredPathTakesTheErrorCallback() {
        val answer = send("https://gpassport.static-one.example/no_such_path", emptyMap())

        // An unanswered path reaches callbackError, and its text is what send returns.
        assertEquals("Network error. Please check your connection and try again.", answer)
    }
}
