/*
 * Tests the login captcha flow end to end against BackendStandIn under Robolectric. An account is
 * registered, then marked as needing a captcha, so the next login post shows a
 * GlobalWebCaptchaDialog. The test answers that dialog through its page bridge with PageScript. A
 * verify-success resends the login carrying the ticket and returns the server reply to the caller.
 * A verify-cancel reports -1 to the LOGIN callback and closes the dialog. Posts run on the main
 * dispatcher, so every wait idles the main looper until its condition holds.
 */
package com.lanrato.riversdk.captcha.manager

import android.app.Activity
import android.os.Looper
import com.lanrato.riversdk.backend.BackendStandIn
import com.lanrato.riversdk.backend.GameSetup
import com.lanrato.riversdk.backend.PageScript
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.coroutine.NetRequestApi
import com.lanrato.riversdk.global.login.view.GlobalWebCaptchaDialog
import com.lanrato.riversdk.global2.EndpointUrls
import com.lanrato.riversdk.hostdr.HostDRManager
import com.lanrato.riversdk.hosts.HostManager
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CaptchaManagerTest {

    private lateinit var activity: Activity

    @Before
    fun setUp() {
        // Order matters here: the proxy gets the application first, the host manager is reset
        // before HostDRManager is initialised on it, and the backend is running before the
        // activity that the posts use is built.
        RiverSDKApplicationProxy.init(RuntimeEnvironment.getApplication())
        // The key sits in the shared game config before any post in the test below is made.
        SDKInformation.getInstance().gameConfig.putStringData("SECRETKEY", "secret")
        resetHostManager()
        HostDRManager.getInstance().init(HostManager(), "static-one", "example")
        BackendStandIn.start()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun resetHostManager() {
        GameSetup.resetHostManager()
    }

    private fun waitFor(done: () -> Boolean) {
        // Polls for up to 10 seconds, idling the main looper and then sleeping 10 ms each round;
        // on timeout it returns quietly, so the assertion that follows is what fails.
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Posts as the login managers do; the answer is the reply or the exception. */
    @OptIn(DelicateCoroutinesApi::class)
    private fun post(url: String, params: Map<String, String>): () -> Any? {
        // Stays null until the coroutine finishes, so the returned lambda doubles as a "done yet"
        // check for waitFor.
        var answer: Any? = null
        GlobalScope.launch(Dispatchers.Main) {
            answer = try {
                NetRequestApi.postRequestServer(activity, url, params)
            } catch (e: Exception) {
                // A thrown exception becomes the answer, so a failing post still ends the wait
                // instead of running to the deadline.
                e
            }
        }
        return { answer }
    }

    /**
     * False when no dialog has been shown yet or the latest one is some other dialog.
     */
    private fun captchaShowing() = (ShadowDialog.getLatestDialog() as? GlobalWebCaptchaDialog)?.isShowing == true

    /**
     * Throws if no dialog has been shown or its view tree carries no page bridge.
     */
    private fun captchaPage() = PageScript.bridge(ShadowDialog.getLatestDialog().window!!.decorView)!!

    @Test
    fun captchaSuccessResendsWithTheTicketAndCancelAnswersLoginMinusOne() {
        val account = mapOf("loginName" to "cap${System.nanoTime()}", "loginPwd" to "pw")
        val registered = post(EndpointUrls.sdkRegisterUrl, account)
        waitFor { registered() != null }
        // The name is marked only after registration has answered, so only the login posts below
        // meet the captcha.
        BackendStandIn.captchaAccounts.add(account["loginName"]!!)
        BackendStandIn.captchaTickets.add("ticket-1")

        val login = post(EndpointUrls.loginUrl, account)
        waitFor { captchaShowing() }
        // The ticket matches the one added to captchaTickets, so the resent login is accepted and
        // answers result 1.
        PageScript.call(captchaPage(), "captchaVerifySuccess", """{"ticket":"ticket-1","randstr":"rand-1"}""")
        waitFor { login() != null }

        assertEquals(1, (login() as JSONObject).optInt("result"))
        assertEquals("ticket-1", BackendStandIn.received.last { it.first == "login/sdk_login" }.second["tcCaptchaTicket"])
        assertFalse(captchaShowing())

        // The callback is set only after the first login, whose outcome came back as the post's
        // return value; the cancelled login reports through this callback instead.
        var loginCode: Int? = null
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, object : SDKCallback() {
            override fun onResult(resultCode: Int, resultParams: Map<String, String>?) {
                loginCode = resultCode
            }
        })
        // This post's answer is not kept; the cancel outcome is read from loginCode.
        post(EndpointUrls.loginUrl, account)
        waitFor { captchaShowing() }
        PageScript.call(captchaPage(), "captchaVerifyCancel", """{"appid":"app-1"}""")
        // Both conditions are awaited, so the assertions run only after the result has been
        // reported and the dialog has closed.
        waitFor { loginCode != null && !captchaShowing() }

        assertEquals(-1, loginCode)
        assertFalse(captchaShowing())
    }
}
