/*
 * Runs GlobalSDKApi's login flows against BackendStandIn under Robolectric, from auto login and
 * registration to code logins, platform logins and binding. Before each test, setUp starts
 * BackendStandIn with cloud settings and the deep-link manifest, runs sqSDKInit, and clears
 * results so a test sees only its own answers. Helpers find views in the showing dialog or the
 * built login screen, type, click and idle. Screens the SDK starts are rebuilt from the recorded
 * intents, and web pages are followed through BackendStandIn's redirects. Repeated SDK calls
 * within a test reset the click timer first, otherwise the fast-repeat guard refuses them.
 */
package com.lanrato.riversdk.global

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.lanrato.riversdk.core.activity.ProxyActivity
import com.lanrato.riversdk.core.webveiew.WebViewActivity
import java.net.HttpURLConnection
import java.net.URL
import com.lanrato.riversdk.backend.BackendStandIn
import com.lanrato.riversdk.backend.GameSetup
import com.lanrato.riversdk.backend.GameSetup.idleUntil
import com.lanrato.riversdk.backend.PageScript
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.global.login.view.GlobalWebCaptchaDialog
import com.lanrato.riversdk.global.login.view.dialog.GlobalPrivacyDialog
import com.lanrato.riversdk.global.login.view.dialog.KoreaWebPrivacyDialog
import com.lanrato.riversdk.utils.TimeUtils
import com.lanrato.riversdk.hostdr.HostDRManager
import com.lanrato.riversdk.hosts.HostManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import com.lanrato.riversdk.signin.NoCredentialManager
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GlobalSDKApiLoginTest {
    /**
     * One api instance serves every call of a test, so login and privacy state carry across its
     * steps.
     */
    private val api = GlobalSDKApi()
    private lateinit var game: Activity
    /**
     * The login activity built from the SDK's recorded intent. It stays null until a test builds
     * it, and view() falls back to it.
     */
    private var screen: Activity? = null
    /**
     * Every callback answer in arrival order. Tests clear it between steps and use single() to
     * insist on exactly one answer.
     */
    private val results = ArrayList<Pair<Int, Map<String, String>?>>()
    private val callback = object : SDKCallback() {
        override fun onResult(code: Int, params: Map<String, String>?) {
            results.add(code to params)
        }
    }

    @Before
    fun setUp() {
        // The brand host is resolved once per HostDRManager instance: a fresh one reads this test's brand.
        GameSetup.resetHostManager()
        // The brand parts "static-one" and "example" make up the hosts used throughout, such as
        // gabres.static-one.example.
        HostDRManager.getInstance().init(HostManager(), "static-one", "example")
        BackendStandIn.start()
        // The cloud settings offer the email and phone code logins, and Twitter; Facebook and Twitter log in on web pages.
        BackendStandIn.cloudSecretKey = "demo-secret"
        BackendStandIn.cloudSettings = mapOf("thirdLoginList" to "EMAIL_TYPE,PHONE_TYPE,TWITTER_TYPE",
            "fbLoginType" to "2", "twLoginType" to "2")
        // The "mygame" deep link is the scheme the Twitter page returns through.
        GameSetup.installManifest { putString("RiverSDK.DeepLink", "mygame") }
        // Network is set on because a test may have turned it off.
        setNetwork(true)
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
        api.sqSDKInit(game, callback)
        idleUntil { results.isNotEmpty() }
        // Init's own answer would otherwise count as the first login answer.
        results.clear()
        // The fast-click timer outlives a test; the clock does not.
        TimeUtils.resetClickTimer()
    }

    /**
     * Capabilities lacking NET_CAPABILITY_INTERNET make the active network count as offline.
     */
    private fun setNetwork(on: Boolean) {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        if (on) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /**
     * The predicate is never true, so this idles for the full time. Millis round down to whole
     * seconds with a floor of 1, so 1500 and 500 both become 1 second.
     */
    private fun idleFor(millis: Long) = idleUntil((millis / 1000).toInt().coerceAtLeast(1)) { false }

    private fun view(name: String): View? {
        val id = game.resources.getIdentifier(name, "id", game.packageName)
        // A view of the showing latest dialog comes first. If there is no dialog, it is not
        // showing, or it lacks the id, the login screen is searched instead.
        return ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById(id) ?: screen?.findViewById(id)
    }

    private fun type(name: String, text: String) = (view(name) as TextView).setText(text)

    private fun click(name: String) {
        view(name)!!.performClick()
        // Idling lets the click's request and its answer run before the next step.
        idleFor(1500)
    }

    /** Clicks the view of the showing dialog whose text is [text]. */
    private fun clickText(text: String) {
        // Depth-first search for the first TextView whose text equals the given text exactly.
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
            else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // The !! fails if no dialog exists or no view carries the text.
        find(ShadowDialog.getLatestDialog().window!!.decorView)!!.performClick()
        idleFor(1500)
    }

    /** Auto login with privacy accepted: no cached account, so the login screen opens. */
    private fun autoLoginToScreen(answer: SDKCallback = callback) {
        api.sqSDKAutoLogin(game, answer)
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // Accepting the privacy dialog lets auto login continue. With no cached account, it starts
        // the login screen for a result.
        click("btn_accept")
        val started = shadowOf(game).nextStartedActivityForResult
        assertEquals(SDKLoginActivity::class.java.name, started.intent.component!!.className)
        // Robolectric does not start the activity, so the screen is built from the intent and kept
        // in screen for view().
        screen = Robolectric.buildActivity(SDKLoginActivity::class.java, started.intent).setup().get()
    }

    private fun register(account: String, pwd: String, confirm: String = pwd) {
        // Opens the registration form before filling it. confirm defaults to the password, so a
        // mismatch must be passed explicitly.
        click("tv_register")
        type("et_account", account)
        type("et_password", pwd)
        type("et_confirm_password", confirm)
        click("btn_register")
    }

    @Test
    fun entranceCheckAnsweringNullDataStillOpensTheLoginScreen() {
        // A null here makes the entrance check answer null data. The finally block restores true
        // so later tests get the usual answer.
        BackendStandIn.phoneLoginAllowed = null
        try {
            autoLoginToScreen()
        } finally {
            BackendStandIn.phoneLoginAllowed = true
        }
    }

    @Test
    fun autoLoginShowsScreenWhereRegisteringAnswersLogin() {
        autoLoginToScreen()
        register("a1@mail.example", "pass1234")
        idleUntil { results.isNotEmpty() }
        val (code, map) = results.single()
        assertEquals(1, code)
        assertEquals("NORMAL_TYPE", map!!["userType"])
        // The account reached BackendStandIn as the register request's loginName.
        assertEquals(BackendStandIn.received.last { it.first == "register/sdk_register" }.second["loginName"], "a1@mail.example")
        assertTrue(map["userId"]!!.isNotEmpty())
        // A successful registration closes the login screen.
        assertTrue(screen!!.isFinishing)
    }

    @Test
    fun logoutAnswersOnceThenAsksToLogIn() {
        autoLoginToScreen()
        register("a2@mail.example", "pass1234")
        idleUntil { results.isNotEmpty() }
        results.clear()
        api.sqSDKLogout(game, callback)
        idleUntil { results.isNotEmpty() }
        assertEquals(1, results.single().first)
        results.clear()
        api.sqSDKLogout(game, callback)
        idleUntil { results.isNotEmpty() }
        // With no session left, the second logout answers code 0 with this message.
        assertEquals(0 to "Please log in first.", results.single().let { it.first to it.second!!["msg"] })
    }

    @Test
    fun loginScreenInputErrorsGiveTheCodesToasts() {
        autoLoginToScreen()
        // An empty account is refused on the screen with a toast before any request.
        register("", "pass1234")
        assertEquals("Please enter your account.", ShadowToast.getTextOfLatestToast())
        type("et_account", "a3@mail.example")
        type("et_confirm_password", "other")
        click("btn_register")
        assertEquals("The passwords do not match.", ShadowToast.getTextOfLatestToast())
        // Input errors only show toasts and never answer the callback.
        assertTrue(results.isEmpty())
    }

    @Test
    fun wrongPasswordGivesTheServersMessage() {
        autoLoginToScreen()
        register("a4@mail.example", "pass1234")
        idleUntil { results.isNotEmpty() }
        // The old screen is finished, and the login view is opened again to get a fresh screen.
        screen!!.finish()
        api.sqSDKPresentLoginView(game, callback)
        idleFor(500)
        // The next started-for-result intent is the login screen that sqSDKPresentLoginView just
        // started.
        screen = Robolectric.buildActivity(SDKLoginActivity::class.java, shadowOf(game).nextStartedActivityForResult.intent).setup().get()
        type("et_account", "a4@mail.example")
        type("et_password", "wrong")
        click("btn_login")
        idleUntil { ShadowToast.getTextOfLatestToast() == "Wrong account or password" }
        assertEquals("Wrong account or password", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun captchaAccountLogsInFromTheScreenWithTheTicketOfTheCaptchaPage() {
        autoLoginToScreen()
        register("cap1@mail.example", "pass1234")
        idleUntil { results.isNotEmpty() }
        results.clear()
        BackendStandIn.captchaAccounts.add("cap1@mail.example")
        // BackendStandIn will demand a captcha for this account and accept only "ticket-7".
        BackendStandIn.captchaTickets.add("ticket-7")
        screen!!.finish()
        api.sqSDKPresentLoginView(game, callback)
        idleFor(500)
        screen = Robolectric.buildActivity(SDKLoginActivity::class.java, shadowOf(game).nextStartedActivityForResult.intent).setup().get()
        type("et_account", "cap1@mail.example")
        type("et_password", "pass1234")
        click("btn_login")
        idleUntil { ShadowDialog.getLatestDialog() is GlobalWebCaptchaDialog }
        val captcha = ShadowDialog.getLatestDialog() as GlobalWebCaptchaDialog
        // The login waits on the captcha dialog and answers nothing until the page reports
        // success.
        assertTrue(captcha.isShowing && results.isEmpty())

        // Calls the dialog's page bridge with the success payload, as the captcha page would.
        PageScript.call(PageScript.bridge(captcha.window!!.decorView)!!, "captchaVerifySuccess", """{"ticket":"ticket-7","randstr":"r7"}""")
        idleUntil { results.isNotEmpty() }

        assertEquals(1 to "NORMAL_TYPE", results.single().let { it.first to it.second!!["userType"] })
        // The retried login request carried the ticket from the page.
        assertEquals("ticket-7", BackendStandIn.received.last { it.first == "login/sdk_login" }.second["tcCaptchaTicket"])
        // BackendStandIn consumed the ticket, and the dialog closed.
        assertTrue(!captcha.isShowing && BackendStandIn.captchaTickets.isEmpty())
    }

    @Test
    fun fastRepeatIsRefusedAndRefusedPrivacyAnswersNothing() {
        api.sqSDKAutoLogin(game, callback)
        // The second call comes at once and is refused by the click timer with code 0. The first
        // call goes on to the privacy dialog.
        api.sqSDKAutoLogin(game, callback)
        assertEquals(0 to "operation too frequent, retry later!", results.single().let { it.first to it.second!!["msg"] })
        results.clear()
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // Closing the privacy dialog without accepting must answer nothing and start no login
        // screen.
        click("iv_close_btn")
        assertTrue(results.isEmpty())
        assertNull(shadowOf(game).nextStartedActivityForResult)
    }

    @Test
    fun guestLoginMakesAnAccountOnceThenFindsItOnTheSameDevice() {
        // The SDK reads the saved gpid through the first test's Application, which a later test of this JVM
        // no longer writes; the device id keeps the guest's loginId the same anyway.
        android.provider.Settings.Secure.putString(game.contentResolver, android.provider.Settings.Secure.ANDROID_ID, "device-1")
        api.sqSDKPlatformLogin(game, UserType.ANYNOMOUS_TYPE, callback)
        idleUntil { results.isNotEmpty() }
        val (code, map) = results.single()
        assertEquals(1 to "ANYNOMOUS_TYPE", code to map!!["userType"])
        results.clear()
        // Without the reset, the second call would be refused as too frequent.
        TimeUtils.resetClickTimer()
        api.sqSDKPlatformLogin(game, UserType.ANYNOMOUS_TYPE, callback)
        idleUntil { results.isNotEmpty() }
        // The same device finds the same guest account, so the userId repeats.
        assertEquals(1 to map["userId"], results.single().let { it.first to it.second!!["userId"] })
    }

    @Test
    fun agreementsOfALoginAnsweredAsTheGameClosesAreAskedAtTheNextLogin() {
        // Only KoreaWebPrivacyDialogs still showing count as agreement pages.
        fun agreementPages() = ShadowDialog.getShownDialogs().filter { it is KoreaWebPrivacyDialog && it.isShowing }
        // BackendStandIn asks for agreement to this terms page on login.
        BackendStandIn.agreementUrls = listOf("https://gabres.static-one.example/rules/terms.html")
        try {
            // The game closes as the login answers, so the agreement page has no screen to show on.
            autoLoginToScreen(object : SDKCallback() {
                override fun onResult(code: Int, params: Map<String, String>?) {
                    results.add(code to params)
                    // Finishing the game inside the callback leaves the agreement page no activity
                    // to show on.
                    game.finish()
                }
            })
            register("a9@mail.example", "pass1234")
            idleUntil { results.isNotEmpty() }
            idleFor(1000)
            // Even after a further second of idling, no agreement page may appear.
            assertTrue(agreementPages().isEmpty())
            // The game opens again and starts the SDK on its new activity.
            game = Robolectric.buildActivity(Activity::class.java).setup().get()
            results.clear()
            api.sqSDKInit(game, callback)
            idleUntil { results.isNotEmpty() }
            TimeUtils.resetClickTimer()
            api.sqSDKAutoLogin(game, callback)
            idleUntil { agreementPages().isNotEmpty() }
            // Exactly one agreement page appears at the next auto login.
            assertEquals(1, agreementPages().size)
        } finally {
            // Resetting the list keeps the agreement out of later tests.
            BackendStandIn.agreementUrls = listOf()
        }
    }

    @Test
    fun acceptedPrivacyHoldsForLaterAutoLoginsUntilLogout() {
        // Counts every privacy dialog shown during the test, including closed ones.
        fun privacyDialogs() = ShadowDialog.getShownDialogs().count { it is GlobalPrivacyDialog }
        autoLoginToScreen()
        register("a7@mail.example", "pass1234")
        idleUntil { results.isNotEmpty() }
        val uid = results.single().second!!["userId"]
        results.clear()
        TimeUtils.resetClickTimer()
        api.sqSDKAutoLogin(game, callback)
        idleUntil { results.isNotEmpty() }
        assertEquals(1 to uid, results.single().let { it.first to it.second!!["userId"] })
        // The second auto login reuses the account without a new privacy dialog, so the count
        // stays at 1.
        assertEquals(1, privacyDialogs())
        results.clear()
        api.sqSDKLogout(game, callback)
        idleUntil { results.isNotEmpty() }
        TimeUtils.resetClickTimer()
        api.sqSDKAutoLogin(game, callback)
        // After logout, the next auto login asks for privacy again, making a second dialog.
        idleUntil { privacyDialogs() == 2 }
        assertEquals(2, privacyDialogs())
    }

    @Test
    fun platformLoginOfATypeOutsideTheListIsUnsupported() {
        // LINE_TYPE is not among the types setUp offers, so it is answered as unsupported.
        api.sqSDKPlatformLogin(game, UserType.LINE_TYPE, callback)
        idleUntil { results.isNotEmpty() }
        assertEquals(0 to "LINE_TYPE Login Unsupported!!!", results.single().let { it.first to it.second!!["msg"] })
    }

    @Test
    fun platformLoginOfferedWithoutNetworkAnswersNetworkError() {
        setNetwork(false)
        api.sqSDKPlatformLogin(game, UserType.GOOGLE_TYPE, callback)
        idleUntil { results.isNotEmpty() }
        // With no network, the answer is code 10001 with the network message.
        assertEquals(10001 to "Network error. Please check your connection and try again.", results.single().let { it.first to it.second!!["msg"] })
    }

    @Test
    fun offlineAutoLoginReplaysTheCachedLogin() {
        autoLoginToScreen()
        register("a5@mail.example", "pass1234")
        idleUntil { results.isNotEmpty() }
        screen!!.finish()
        api.sqSDKPresentLoginView(game, callback)
        idleFor(500)
        screen = Robolectric.buildActivity(SDKLoginActivity::class.java, shadowOf(game).nextStartedActivityForResult.intent).setup().get()
        type("et_account", "a5@mail.example")
        type("et_password", "pass1234")
        click("btn_login")
        // The two answers are the registration's and this login's.
        idleUntil { results.size == 2 }
        val uid = results.last().second!!["userId"]
        results.clear()
        TimeUtils.resetClickTimer()
        // Offline, auto login answers from the cached login with the same userId.
        setNetwork(false)
        api.sqSDKAutoLogin(game, callback)
        idleUntil { results.isNotEmpty() }
        assertEquals(1 to uid, results.single().let { it.first to it.second!!["userId"] })
    }

    @Test
    fun emailCodeLoginAsksToCreateTheAccountThenLogsIn() {
        api.sqSDKPlatformLogin(game, UserType.EMAIL_TYPE, callback)
        // The email code form opens in a dialog or on a screen; view() finds it either way.
        idleUntil { view("et_account") != null }
        type("et_account", "c1@mail.example")
        // The first click asks BackendStandIn to send a code, which it records in codesSent under
        // the email.
        click("btn_login")
        idleUntil { view("et_verify_code") != null }
        type("et_verify_code", "000000")
        click("btn_login")
        // The privacy box is still unticked, so the login is refused with a toast.
        assertEquals("Please agree to the terms of service and the privacy policy first.", ShadowToast.getTextOfLatestToast())
        click("iv_agree_privacy")
        click("btn_login")
        // BackendStandIn rejects "000000" with this toast.
        idleUntil { ShadowToast.getTextOfLatestToast() == "Wrong verification code" }
        type("et_verify_code", BackendStandIn.codesSent["c1@mail.example"]!!)
        click("btn_login")
        // BackendStandIn has no account for the address, so a CommonDialog asks to create one, and
        // "Create" confirms.
        idleUntil { ShadowDialog.getLatestDialog() is com.lanrato.riversdk.global.dialog.CommonDialog }
        clickText("Create")
        idleUntil { results.isNotEmpty() }
        assertEquals(1 to "EMAIL_TYPE", results.single().let { it.first to it.second!!["userType"] })
    }

    @Test
    fun phoneCodeLoginOpensOnceTheEntranceCheckAllowsIt() {
        // Auto login runs the phone-login entrance check first.
        autoLoginToScreen()
        // The test waits until the entrance check reached BackendStandIn before asking for phone
        // login.
        idleUntil { BackendStandIn.received.any { it.first == "sdk/phone_login/check" } }
        results.clear()
        TimeUtils.resetClickTimer()
        api.sqSDKPlatformLogin(game, UserType.PHONE_TYPE, callback)
        idleUntil { view("tv_area_code") != null }
        click("tv_area_code")
        // Clicking the area code opens a popup list of codes.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.isShowing)
        type("et_account", "123456789")
        click("btn_login")
        idleUntil { view("et_verify_code") != null }
        type("et_verify_code", "000000")
        click("iv_agree_privacy")
        click("btn_login")
        idleUntil { ShadowToast.getTextOfLatestToast() == "Wrong verification code" }
        assertEquals("Wrong verification code", ShadowToast.getTextOfLatestToast())
        // The code is recorded under the area code joined to the number: "60" + "123456789" gives
        // "60123456789".
        type("et_verify_code", BackendStandIn.codesSent["60123456789"]!!)
        click("btn_login")
        idleUntil { ShadowDialog.getLatestDialog() is com.lanrato.riversdk.global.dialog.CommonDialog }
        clickText("Create")
        idleUntil { results.isNotEmpty() }
        // last() is used because the earlier auto login may also answer in results.
        assertEquals(1 to "PHONE_TYPE", results.last().let { it.first to it.second!!["userType"] })
    }

    @Test
    fun refusedAccountGivesTheServersAnswerAndTheNoticeAfterFourTries() {
        autoLoginToScreen()
        register("a6@mail.example", "pass1234")
        idleUntil { results.isNotEmpty() }
        // BackendStandIn refuses this account's logins with error -900209.
        BackendStandIn.accountErrors["a6@mail.example"] = -900209
        screen!!.finish()
        api.sqSDKPresentLoginView(game, callback)
        idleFor(500)
        screen = Robolectric.buildActivity(SDKLoginActivity::class.java, shadowOf(game).nextStartedActivityForResult.intent).setup().get()
        type("et_account", "a6@mail.example")
        type("et_password", "pass1234")
        // Resetting the timer after each click keeps the three tries from being refused as fast
        // repeats.
        repeat(3) { click("btn_login"); TimeUtils.resetClickTimer() }
        // Three refusals show no CustomDialog yet.
        assertTrue(ShadowDialog.getLatestDialog() !is com.lanrato.riversdk.core.customdialog.CustomDialog)
        click("btn_login")
        // The fourth refusal brings up the CustomDialog notice.
        idleUntil { ShadowDialog.getLatestDialog() is com.lanrato.riversdk.core.customdialog.CustomDialog }
        assertTrue(ShadowDialog.getLatestDialog() is com.lanrato.riversdk.core.customdialog.CustomDialog)
    }

    @Test
    @Config(shadows = [NoCredentialManager::class])
    fun googleLoginGoesThroughTheCredentialManagerWhichHasNoAccountHere() {
        // The shadowed credential manager has no account to return.
        NoCredentialManager.account = null
        val sent = BackendStandIn.received.size
        api.sqSDKPlatformLogin(game, UserType.GOOGLE_TYPE, callback)
        idleUntil { results.isNotEmpty() }
        // Before the GOOGLE_CREDENTIAL platform is configured, the login answers 81003.
        assertEquals(81003 to "Unknown internal error.", results.single().let { it.first to it.second!!["msg"] })
        results.clear()
        TimeUtils.resetClickTimer()
        // Configuring the web client id lets the login reach the credential manager.
        PlatformInfo.platformConfigs.getValue(PlatformInfo.Platform.GOOGLE_CREDENTIAL).configure("web-client.example", null, null)
        api.sqSDKPlatformLogin(game, UserType.GOOGLE_TYPE, callback)
        // No account: the SDK retries with the sign-in button option, then answers its failure.
        idleUntil { results.isNotEmpty() }
        assertEquals(81000, results.single().first)
        results.clear()
        TimeUtils.resetClickTimer()
        // The shadow now answers with a user cancel, which the SDK reports as -1 "Cancel".
        NoCredentialManager.answer = android.credentials.GetCredentialException.TYPE_USER_CANCELED
        api.sqSDKPlatformLogin(game, UserType.GOOGLE_TYPE, callback)
        idleUntil { results.isNotEmpty() }
        assertEquals(-1 to "Cancel", results.single().let { it.first to it.second!!["msg"] })
        // None of these failures sent a request to a google endpoint on BackendStandIn.
        assertTrue(BackendStandIn.received.drop(sent).none { it.first.startsWith("google") })
    }

    @Test
    @Config(shadows = [NoCredentialManager::class])
    fun googleLoginHandsTheAccountsIdTokenToTheBackend() {
        PlatformInfo.platformConfigs.getValue(PlatformInfo.Platform.GOOGLE_CREDENTIAL).configure("web-client.example", null, null)
        NoCredentialManager.account = "g1@gmail.example"
        api.sqSDKPlatformLogin(game, UserType.GOOGLE_TYPE, callback)
        idleUntil { results.isNotEmpty() }
        assertEquals(1 to "GOOGLE_TYPE", results.single().let { it.first to it.second!!["userType"] })
        // The id token from the shadowed account reached the google login request.
        assertTrue(BackendStandIn.received.single { it.first == "google/sdk_login" }.second["idToken"]!!.isNotEmpty())
    }

    /** The page loads its address from the stand-in as a WebView would; the redirect goes to the SDK's web view client. */
    private fun followWebPage(page: Activity) {
        // Depth-first search for the first WebView in the page.
        fun find(v: View): WebView? = v as? WebView
            ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        val webView = find(page.window.decorView)!!
        val connection = URL(shadowOf(webView).lastLoadedUrl).openConnection() as HttpURLConnection
        // Turning off redirect following keeps the Location header readable. Its value is handed
        // to the SDK's client as the page's redirect.
        connection.instanceFollowRedirects = false
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, connection.getHeaderField("Location"))
    }

    private fun started(): Intent {
        var started: Intent? = null
        // Waits for the next started activity and keeps it. The !! fails if none started in time.
        idleUntil { shadowOf(game).nextStartedActivity?.also { started = it } != null }
        return started!!
    }

    /** Opens the Facebook web page that the SDK started, follows it and hands the deep link back as the manifest routes it. */
    private fun facebookWebPage() {
        val proxy = Robolectric.buildActivity(ProxyActivity::class.java, started()).setup()
        followWebPage(proxy.get())
        val link = shadowOf(game).nextStartedActivity
        // The manifest must route the returned link to ProxyActivity.
        assertEquals(ProxyActivity::class.java.name, game.packageManager.resolveActivity(link, 0)!!.activityInfo.name)
        // Delivers the link to the running proxy as the system would, which ends the login and
        // answers.
        proxy.newIntent(link)
        idleUntil { results.isNotEmpty() }
    }

    /** Opens the Twitter web page that the SDK started for a result, follows (or closes) it and hands its result to the SDK as the game does. */
    private fun twitterWebPage(close: Boolean = false) {
        var forResult: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        // (a plain start is listed with request code -1)
        idleUntil { shadowOf(game).nextStartedActivityForResult?.takeIf { it.requestCode >= 0 }?.also { forResult = it } != null }
        val started = forResult!!
        val page = Robolectric.buildActivity(WebViewActivity::class.java, started.intent).setup().get()
        // Closing the page leaves its result unset, so the SDK gets a failure instead of a
        // redirect.
        if (close) page.findViewById<View>(page.resources.getIdentifier("iv_close", "id", page.packageName)).performClick()
        else followWebPage(page)
        // The page finishes whether it was followed or closed.
        assertTrue(page.isFinishing)
        // The page's result code and intent are passed to the SDK as the game's onActivityResult
        // would pass them.
        api.onActivityResult(game, started.requestCode, shadowOf(page).resultCode, shadowOf(page).resultIntent)
        idleUntil { results.isNotEmpty() }
    }

    @Test
    fun facebookWebLoginAndBindComeBackOnTheProxyDeepLink() {
        api.sqSDKPlatformLogin(game, UserType.FACEBOOK_TYPE, callback)
        facebookWebPage()
        assertEquals(1 to "FACEBOOK_TYPE", results.single().let { it.first to it.second!!["userType"] })
        results.clear()
        api.sqSDKBindPlatform(game, UserType.FACEBOOK_TYPE, callback)
        facebookWebPage()
        // A successful bind answers code 1 with IS_BIND_FB set to "1".
        assertEquals(1 to "1", results.single().let { it.first to it.second!!["IS_BIND_FB"] })
    }

    @Test
    fun twitterWebLoginAndBindComeBackOnTheGamesDeepLink() {
        api.sqSDKPlatformLogin(game, UserType.TWITTER_TYPE, callback)
        twitterWebPage()
        assertEquals(1 to "TWITTER_TYPE", results.single().let { it.first to it.second!!["userType"] })
        results.clear()
        api.sqSDKBindPlatform(game, UserType.TWITTER_TYPE, callback)
        twitterWebPage()
        assertEquals(1 to "1", results.single().let { it.first to it.second!!["IS_BIND_TW"] })
    }

    @Test
    fun webLoginPageLeftWithoutSigningInFails() {
        api.sqSDKPlatformLogin(game, UserType.FACEBOOK_TYPE, callback)
        // Backing out of the proxy page without signing in answers code 0.
        Robolectric.buildActivity(ProxyActivity::class.java, started()).setup().get().onBackPressed()
        idleUntil { results.isNotEmpty() }
        assertEquals(0, results.single().first)
        results.clear()
        TimeUtils.resetClickTimer()
        api.sqSDKPlatformLogin(game, UserType.TWITTER_TYPE, callback)
        // Closing the Twitter page also answers code 0.
        twitterWebPage(close = true)
        assertEquals(0, results.single().first)
    }
}
