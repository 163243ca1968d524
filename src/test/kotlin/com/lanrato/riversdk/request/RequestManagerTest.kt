/*
 * Drives RequestManager against a local MockWebServer and checks both what reaches the server and
 * what the callback gets back. Each test queues canned responses and calls send, which builds and
 * runs a RequestTask. The test then reads either the recorded request or the shared answer field.
 * The callback writes the parsed JSONObject or the error string into answer, so a test tells
 * success from failure by the answer's type. setUp must run first: it fills in the game
 * configuration the request uses for gameId, gameCode and the signing secret, and it starts the
 * server.
 */
package com.lanrato.riversdk.request

import android.os.Looper
import com.lanrato.riversdk.callback.ResultCallback
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.sign.SignUtils
import java.net.URLDecoder
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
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
class RequestManagerTest {

    private val server = MockWebServer()
    /**
     * Written by the callback and cleared by send. Null means no answer yet, which is the
     * condition the polling loop in send waits on.
     */
    private var answer: Any? = null

    private val callback = object : ResultCallback<JSONObject> {
        override fun callbackSuccess(result: JSONObject) {
            answer = result
        }

        override fun callbackError(error: String) {
            answer = error
        }
    }

    @Before
    fun setUp() {
        RiverSDKApplicationProxy.init(RuntimeEnvironment.getApplication())
        SDKInformation.getInstance().gameConfig.putStringData("PRODUCTID", "1001")
        SDKInformation.getInstance().gameConfig.putStringData("GAMECODE", "demo")
        SDKInformation.getInstance().gameConfig.putStringData("SECRETKEY", "secret")
        server.start()
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    /**
     * Returns only once the callback has answered or ten seconds have passed, so a test can assert
     * right after it. On a timeout, answer stays null.
     */
    private fun send(retries: Int = 0) {
        answer = null
        val task = RequestTask.obtain()
        // Zero by default, so only the retry test gets a second attempt.
        task.setMaxRetryTimes(retries)
        task.url = server.url("/api/report").toString()
        task.setRequestEntity(mapOf("roleId" to "7"))
        task.callback = callback
        RequestManager.getInstance().execute(task)
        // The answer is posted to the main looper from a worker thread.
        val deadline = System.currentTimeMillis() + 10_000
        while (answer == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            // Runs the main looper's queued work so the posted callback can fire. Without idling,
            // Robolectric's looper would never deliver it.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun postCarriesSignedPublicParamsAndAnswersParsedJson() {
        server.enqueue(MockResponse().setBody("""{"result":1,"msg":"ok"}"""))

        send()

        val form = server.takeRequest().body.readUtf8().split("&").associate {
            val (key, value) = it.split("=", limit = 2)
            key to URLDecoder.decode(value, "UTF-8")
        }
        assertEquals("1001", form["gameId"])
        assertEquals("demo", form["gameCode"])
        assertEquals("7", form["roleId"])
        // Rebuilds the string that was signed: every field but sign, sorted by key and joined as
        // key=value with &. The next line appends the secret, giving something like
        // ...&roleId=7&secret.
        val signed = form.filterKeys { it != "sign" }.toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" }
        assertEquals(SignUtils.sign("$signed&secret"), form["sign"])
        assertEquals(1, (answer as JSONObject).optInt("result"))
    }

    @Test
    fun unreachableServerAnswersNetworkErrorNotice() {
        // With the server stopped before the send, the connection fails.
        server.shutdown()

        send()

        assertEquals("Network error. Please check your connection and try again.", answer)
    }

    @Test
    fun failedSendIsRetriedOnlyAsOftenAsAsked() {
        server.enqueue(MockResponse().setResponseCode(502))
        server.enqueue(MockResponse().setBody("""{"result":1}"""))
        send(retries = 1)
        assertEquals(1, (answer as JSONObject).optInt("result"))
        // One 502 and one retry make two requests.
        assertEquals(2, server.requestCount)

        server.enqueue(MockResponse().setResponseCode(502))
        server.enqueue(MockResponse().setBody("""{"result":1}"""))
        send()
        assertEquals("Network error. Please check your connection and try again.", answer)
        // With no retries only the 502 is fetched, so the count goes from 2 to 3 and the queued
        // success stays unused.
        assertEquals(3, server.requestCount)
    }
}
