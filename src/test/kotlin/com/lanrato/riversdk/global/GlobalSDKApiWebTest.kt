package com.lanrato.riversdk.global

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.webkit.WebView
import com.lanrato.riversdk.backend.BackendStandIn
import com.lanrato.riversdk.backend.PageScript
import com.lanrato.riversdk.backend.GameSetup
import com.lanrato.riversdk.backend.GameSetup.idleUntil
import com.lanrato.riversdk.callback.ResultCallback
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.callback.ShowViewCallback
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.webveiew.WebViewActivity
import com.lanrato.riversdk.global.floatview.GameHelperActivity
import com.lanrato.riversdk.global2.EndpointUrls
import com.lanrato.riversdk.hostdr.HostDRManager
import com.lanrato.riversdk.hosts.HostManager
import com.lanrato.riversdk.login.GlobalLoginDao
import com.lanrato.riversdk.request.RequestManager
import com.lanrato.riversdk.request.RequestTask
import com.lanrato.riversdk.utils.TimeUtils
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.signin.NoCredentialManager
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GlobalSDKApiWebTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Built in setUp after the SDK config, so the activity exists only once that state is in
     * place.
     */
    private lateinit var activity: Activity
    private val sdk = GlobalSDKApi()

    /**
     * A no-op callback; passing a callback at all is what selects the web container in
     * sqSDKOpenLink.
     */
    private val viewCallback = object : ShowViewCallback() {
        override fun onViewShow() {}
        override fun onViewDismiss() {}
    }

    @Before
    fun setUp() {
        RiverSDKApplicationProxy.init(app)
        // The product id 1001 shows up later as gameId=1001 in an opened link.
        SDKInformation.getInstance().gameConfig.apply {
            putStringData("PRODUCTID", "1001")
            putStringData("GAMECODE", "demo")
            putStringData("SECRETKEY", "secret")
        }
        resetHostManager()
        HostDRManager.getInstance().init(HostManager(), "static-one", "example")
        BackendStandIn.start()
        // Every test starts logged out, and the login-gated checks depend on this.
        UserInformation.getInstance().resetUserInformation()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The fast-click timer outlives a test; the clock does not.
        TimeUtils.resetClickTimer()
    }

    @After
    fun resetHostManager() {
        GameSetup.resetHostManager()
    }

    /**
     * nextStartedActivity takes one intent off the queue each time it is called and returns null
     * when the queue is empty.
     */
    private fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    /** An account registered on the backend stand-in, put in UserInformation as a login leaves it. */
    private fun logIn(): String {
        var answer: JSONObject? = null
        val task = RequestTask.obtain()
        task.url = EndpointUrls.sdkRegisterUrl
        task.setRequestEntity(mapOf("loginName" to "web${System.nanoTime()}", "loginPwd" to "pw"))
        task.callback = object : ResultCallback<JSONObject> {
            override fun callbackSuccess(result: JSONObject) {
                answer = result
            }

            // An error leaves answer null, so the !! on the next step fails the test.
            override fun callbackError(error: String) {}
        }
        RequestManager.getInstance().execute(task)
        idleUntil { answer != null }
        val data = answer!!.getJSONObject("data")
        // Copies the fields a login would store; later requests and pages read the user id and
        // tokens from here.
        UserInformation.getInstance().apply {
            userId = data.getString("UID")
            loginAccount = data.getString("LOGIN_ACCOUNT")
            loginToken = data.getString("LOGIN_TOKEN")
            gameToken = data.getString("GAME_TOKEN")
            loginTimeStamp = data.getString("TIMESTAMP")
        }
        return userId()
    }

    private fun userId() = UserInformation.getInstance().userId

    /**
     * The getter reads the captured variable, so it is null until the first callback, and a later
     * callback overwrites it.
     */
    private fun result(): Pair<SDKCallback, () -> Pair<Int, Map<String, String>?>?> {
        var got: Pair<Int, Map<String, String>?>? = null
        val cb = object : SDKCallback() {
            override fun onResult(code: Int, params: Map<String, String>?) {
                got = code to params
            }
        }
        return cb to { got }
    }

    @Test
    fun openLinkShowsThePageInTheWebContainerOrTheBrowser() {
        sdk.sqSDKOpenLink(activity, "https://example.com/a?x=1", viewCallback)
        val intent = nextStarted()!!
        assertEquals(WebViewActivity::class.java.name, intent.component!!.className)
        val url = intent.getStringExtra(WebViewActivity.KEY_URL)!!
        val forward = Uri.parse(url).getQueryParameter("forward")!!
        assertTrue(forward, forward.startsWith("https://example.com/a?x=1&") && "gameId=1001" in forward)
        // Building the page from that intent loads exactly the wrapped URL in its WebView.
        val page = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        val webView = findWebView(page.findViewById(android.R.id.content))!!
        assertEquals(url, shadowOf(webView).lastLoadedUrl)

        // The one-argument overload with no callback opens the plain URL in the browser.
        sdk.sqSDKOpenLink(activity, "https://example.com/b", null)
        val browser = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://example.com/b", browser.dataString)

        // ext OPEN_BROWSER with NEED_LOGIN_STATUS false: browser, plain URL, even with a callback.
        sdk.sqSDKOpenLink(activity, "https://example.com/c", Bundle().apply {
            putBoolean("OPEN_BROWSER", true)
            putBoolean("NEED_LOGIN_STATUS", false)
        }, viewCallback)
        // The plain URL is opened as the intent's data, with no forward wrapping.
        assertEquals("https://example.com/c", nextStarted()!!.dataString)
    }

    /**
     * Returns the first WebView in a depth-first walk, or null if the tree has none.
     */
    private fun findWebView(view: android.view.View): WebView? = when (view) {
        is WebView -> view
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun jsBridgeAnswersThePageAndClosesIt() {
        logIn()
        sdk.sqSDKOpenLink(activity, "https://example.com/a", viewCallback)
        val page = Robolectric.buildActivity(WebViewActivity::class.java, nextStarted()).setup().get()
        val webView = findWebView(page.findViewById(android.R.id.content))!!
        // The bridge object the page would call, registered on the WebView under "sdkCtrl".
        val bridge = shadowOf(webView).getJavascriptInterface("sdkCtrl")

        // Answers come back as evaluated JavaScript "callbackName(...)", so the test reads the
        // last script the WebView evaluated.
        PageScript.call(bridge, "initPageInfo", "{\"callback\":\"onPageInfo\"}")
        shadowOf(Looper.getMainLooper()).idle()
        val script = shadowOf(webView).lastEvaluatedJavascript
        assertTrue(script, script.startsWith("onPageInfo("))
        // The page info includes the id of the user logged in above.
        assertTrue(script, script.contains(userId()))

        // No Google sign-in is served: the page hears the failed bind with its bind info.
        PageScript.call(bridge, "bindAccount", "{\"callback\":\"onBind\",\"type\":\"gp\"}")
        idleUntil { shadowOf(webView).lastEvaluatedJavascript.startsWith("onBind(") }
        // bind_status "0" is the failed bind, reported with its type "gp".
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("\"bind_type\":\"gp\",\"bind_status\":\"0\""))

        PageScript.call(bridge, "copyText", "{\"content\":\"code-42\"}")
        shadowOf(Looper.getMainLooper()).idle()
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        // The copied text lands on the system clipboard, and a "Copied" toast is shown.
        assertEquals("code-42", clip.getItemAt(0).text.toString())
        assertEquals("Copied", ShadowToast.getTextOfLatestToast())

        // closeWebview takes no JSON argument and finishes the page.
        PageScript.call(bridge, "closeWebview")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(page.isFinishing)
    }

    @Test
    fun faqOpensTheOnlinePage() {
        sdk.sqSDKPresentFAQView(activity, viewCallback)
        val url = nextStarted()!!.getStringExtra(WebViewActivity.KEY_URL)!!
        // The FAQ is served from the gabres host of the brand domain, on the mylist route.
        assertTrue(url, url.startsWith("https://gabres.static-one.example/platform/support.html#/mylist?"))

    }

    @Test
    fun userCenterOpensTheAccountPageOnlyWhenLoggedIn() {
        sdk.sqSDKPresentUserCenterView(activity, viewCallback)
        shadowOf(Looper.getMainLooper()).idle()
        // Logged out, the user center only shows a toast and starts nothing.
        assertEquals("Please log in first.", ShadowToast.getTextOfLatestToast())
        assertNull(nextStarted())

        logIn()
        // The login stores the server's privacy switch; 1 means no privacy step before the page.
        GlobalLoginDao.setShowPrivacySwitch(activity, 1)
        // The first call above set the click timer; without this reset the second call could be
        // refused as a repeat click.
        TimeUtils.resetClickTimer()
        sdk.sqSDKPresentUserCenterView(activity, viewCallback)
        var intent: Intent? = null
        // "intent ?: nextStarted()" keeps the first intent found, because each nextStarted() call
        // takes an intent off the queue.
        idleUntil { intent = intent ?: nextStarted(); intent != null }
        val url = intent!!.getStringExtra(WebViewActivity.KEY_URL)!!
        // The account page is passport.html on the gabres host and carries the user id.
        assertTrue(url, url.startsWith("https://gabres.static-one.example/platform/passport.html") && "userId=${userId()}" in url)
    }

    @Test
    fun userCenterWithoutThePrivacySwitchAsksPrivacyFirst() {
        logIn()
        // With the switch at 0, a privacy dialog comes before the page.
        GlobalLoginDao.setShowPrivacySwitch(activity, 0)
        sdk.sqSDKPresentUserCenterView(activity, viewCallback)
        idleUntil { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        // Refused: no page, and the click timer is reset so a retry is not "too fast".
        dialog.findViewById<android.view.View>(app.resources.getIdentifier("iv_close_btn", "id", app.packageName)).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(nextStarted())

        sdk.sqSDKPresentUserCenterView(activity, viewCallback)
        // Compared by identity, so the wait ends only when the second call has shown a new dialog.
        idleUntil { org.robolectric.shadows.ShadowDialog.getLatestDialog() !== dialog }
        org.robolectric.shadows.ShadowDialog.getLatestDialog()
            .findViewById<android.view.View>(app.resources.getIdentifier("btn_accept", "id", app.packageName)).performClick()
        var intent: Intent? = null
        idleUntil { intent = intent ?: nextStarted(); intent != null }
        assertTrue(intent!!.getStringExtra(WebViewActivity.KEY_URL)!!.startsWith("https://gabres.static-one.example/platform/passport.html"))
    }

    @Test
    fun gameHelperNeedsLoginAndRole() {
        sdk.sqSDKOpenGameHelper(activity)
        shadowOf(Looper.getMainLooper()).idle()
        // The helper checks login first and a chosen role second, each with its own toast, and
        // starts nothing until both hold.
        assertEquals("Please log in first.", ShadowToast.getTextOfLatestToast())
        logIn()
        sdk.sqSDKOpenGameHelper(activity)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Please choose a character first.", ShadowToast.getTextOfLatestToast())
        assertNull(nextStarted())

        // Setting a role id is enough for GameHelperActivity to start, and its close button
        // finishes it.
        UserInformation.getInstance().roleId = "r1"
        sdk.sqSDKOpenGameHelper(activity)
        val intent = nextStarted()!!
        assertEquals(GameHelperActivity::class.java.name, intent.component!!.className)
        val helper = Robolectric.buildActivity(GameHelperActivity::class.java, intent).setup().get()
        helper.findViewById<android.view.View>(helper.resources.getIdentifier("btn_close", "id", helper.packageName)).performClick()
        assertTrue(helper.isFinishing)
    }

    @Test
    fun unbindOnTheBackendAnswersTheBindMap() {
        logIn()
        val (cb, got) = result()
        sdk.sqSDKUnbindPlatform(activity, UserType.GOOGLE_TYPE, cb)
        idleUntil { got() != null }
        // A successful unbind answers code 1 with the user id and IS_BIND_GP "0".
        assertEquals(1, got()!!.first)
        assertEquals(userId(), got()!!.second!!["userId"])
        assertEquals("0", got()!!.second!!["IS_BIND_GP"])
    }

    @Test
    @Config(shadows = [NoCredentialManager::class])
    fun googleBindSignsInToGoogleAsLoginDoesAndTheBackendBinds() {
        logIn()
        // The Google credential platform needs a web client id before it can sign in.
        PlatformInfo.platformConfigs.getValue(PlatformInfo.Platform.GOOGLE_CREDENTIAL).configure("web-client.example", null, null)
        NoCredentialManager.account = "g2@gmail.example"
        val (cb, got) = result()
        sdk.sqSDKBindPlatform(activity, UserType.GOOGLE_TYPE, cb)
        idleUntil { got() != null }
        // After a successful bind IS_BIND_GP is "1", and the latest google/sdk_bind request
        // carries a non-empty idToken; last{} throws if no such request was sent.
        assertEquals(1 to "1", got()!!.let { it.first to it.second!!["IS_BIND_GP"] })
        assertTrue(BackendStandIn.received.last { it.first == "google/sdk_bind" }.second["idToken"]!!.isNotEmpty())
    }

    @Test
    fun bindAndUnbindErrorsReachTheGameWithCodeZero() {
        // No platform sign-in is served: binding fails before any request.
        logIn()
        val (bindCb, bound) = result()
        sdk.sqSDKBindPlatform(activity, UserType.LINE_TYPE, bindCb)
        idleUntil { bound() != null }
        assertEquals(0, bound()!!.first)
        // The failure comes back as code 0 with a message naming the unsupported type.
        assertEquals("LINE_TYPE Login Unsupported!!!", bound()!!.second!!["msg"])

        // A token the backend does not know is refused there.
        UserInformation.getInstance().loginToken = "stale"
        val (unbindCb, unbound) = result()
        sdk.sqSDKUnbindPlatform(activity, UserType.FACEBOOK_TYPE, unbindCb)
        idleUntil { unbound() != null }
        assertEquals(0, unbound()!!.first)
        assertEquals("Not logged in", unbound()!!.second!!["msg"])
    }

    @Test
    fun accountBindCallbackHearsTheUnbindFromThePage() {
        logIn()
        val (cb, got) = result()
        // Registered before the page opens; an unbind started from the page is reported to this
        // callback and is also answered to the page.
        sdk.sqSDKSetAccountBindCallback(cb)
        sdk.sqSDKOpenLink(activity, "https://example.com/a", viewCallback)
        val page = Robolectric.buildActivity(WebViewActivity::class.java, nextStarted()).setup().get()
        val webView = findWebView(page.findViewById(android.R.id.content))!!
        val bridge = shadowOf(webView).getJavascriptInterface("sdkCtrl")

        PageScript.call(bridge, "unbindAccount", "{\"callback\":\"onUnbind\",\"type\":\"gp\"}")
        // The game callback and the page answer arrive separately, so the wait lasts until both
        // are there.
        idleUntil { got() != null && shadowOf(webView).lastEvaluatedJavascript?.startsWith("onUnbind(") == true }
        assertEquals(userId(), got()!!.second!!["userId"])
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.startsWith("onUnbind("))
    }
}
