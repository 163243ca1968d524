package com.lanrato.riversdk.example

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.content.ComponentName
import android.content.Context
import android.content.IntentFilter
import com.lanrato.riversdk.global.share.btn.BaseShareButton
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.share.SocialType
import com.lanrato.riversdk.diagnosis.DiagnosisHelperManager
import com.lanrato.riversdk.notification.NotificationManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.io.File
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.widget.TextView
import android.app.Activity
import com.lanrato.riversdk.backend.BackendStandIn
import com.lanrato.riversdk.backend.GameSetup
import com.lanrato.riversdk.backend.RemoteConfigStandIn
import com.lanrato.riversdk.hostdr.HostDRManager
import com.lanrato.riversdk.floatview.FloatViewManager
import com.lanrato.riversdk.login.GlobalLoginDao
import com.lanrato.riversdk.privacy.PrivacyDialogManager
import com.lanrato.riversdk.backend.PageScript
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod
import com.google.gson.Gson
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.net.model.NetConfig
import com.lanrato.riversdk.latency.LoopbackNetwork
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.callback.ShowViewCallback
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.webveiew.WebViewActivity
import com.lanrato.riversdk.core.activity.ProxyActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.signin.NoCredentialManager
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.util.concurrent.TimeUnit
import android.media.MediaMetadataRetriever
import android.webkit.ValueCallback
import android.webkit.WebView
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

/**
 * The example game host, run under Robolectric (not part of the test suite):
 *   mvn -q -Pexample test -Dexample.calls=init,newIntent,destroy [-Dexample.config=KEY=VALUE;...]
 * Each call named in example.calls is made on GlobalSDKApi in order; every callback prints its code and map.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [NoCredentialManager::class])
class ExampleHost {
    private fun callback(name: String) = object : SDKCallback() {
        override fun onResult(code: Int, params: Map<String, String>?) {
            println("[example] $name callback: code=$code map=$params")
        }
    }

    private fun viewCallback(name: String) = object : ShowViewCallback() {
        override fun onViewShow() = println("[example] $name view shown")
        override fun onViewDismiss() = println("[example] $name view dismissed")
    }

    private fun idle(seconds: Int = 3) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
            printDialog()
            Thread.sleep(50)
        }
    }

    /**
     * "latency:{json}" takes a NetConfig as JSON; "latency:hosts;uploadUrl;taskInterval;pingCount" takes its
     * fields (hosts comma-separated); missing ones default to the stand-in's gcollect host.
     */
    private fun netConfig(args: List<String>): NetConfig {
        if (args.firstOrNull()?.startsWith("{") == true) {
            return Gson().fromJson(args.joinToString(";"), NetConfig::class.java)
        }
        val host = "gcollect.static-one.example"
        return NetConfig(
            "example-trace", "1", args.getOrElse(0) { host }.split(','),
            args.getOrElse(1) { "https://$host/net_latency/upload" }
        ).apply {
            taskInterval = args.getOrElse(2) { "2" }.toLong()
            pingCount = args.getOrElse(3) { "3" }.toInt()
        }
    }

    private fun imageUri(context: Context): Uri =
        Uri.fromFile(File(context.cacheDir, "shot.png").apply { writeBytes(byteArrayOf(0x89.toByte(), 0x50, 0x4e, 0x47)) })

    /** Presses the panel's button for [type] (facebook, system ...). */
    private fun pressShareButton(type: String) {
        val dialog = ShadowDialog.getLatestDialog() ?: return println("[example] no share panel shown")
        fun buttons(v: View): List<BaseShareButton> = when (v) {
            is BaseShareButton -> listOf(v)
            is ViewGroup -> (0 until v.childCount).flatMap { buttons(v.getChildAt(it)) }
            else -> emptyList()
        }
        val all = buttons(dialog.window!!.decorView)
        println("[example] share panel buttons ${all.map { it.getShareType().simpleName }}")
        val button = all.firstOrNull { it.getShareType().simpleName == type } ?: return println("[example] no $type button")
        button.findViewById<View>(ResourceUtils.getResourceId(button.context, "rl_share")).performClick()
    }

    private var screen: Activity? = null
    private var toasts = 0
    private var popup: android.widget.PopupWindow? = null

    private fun openScreen(game: Activity) {
        val started = shadowOf(game).nextStartedActivityForResult
        if (started == null) {
            println("[example] no screen started")
            return
        }
        println("[example] screen ${started.intent.component?.className}")
        screen = Robolectric.buildActivity(Class.forName(started.intent.component!!.className) as Class<Activity>, started.intent).setup().get()
        screenRequest = started.requestCode
    }

    private var screenRequest = 0

    /** A view of the dialog showing, else of the screen open. */
    private fun findView(idName: String): View? {
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        val context = RuntimeEnvironment.getApplication()
        val id = context.resources.getIdentifier(idName, "id", context.packageName)
        return dialog?.findViewById<View>(id) ?: screen?.findViewById(id)
    }

    private fun findText(text: String): View? {
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { find(it.window!!.decorView) }
    }

    /** Hands a finished screen's result back to the game. */
    private fun deliverScreenResult(game: Activity) {
        val done = screen ?: return
        if (done.isFinishing) {
            val result = shadowOf(done)
            println("[example] screen finished with result ${result.resultCode}")
            shadowOf(game).receiveResult(Intent(done, done.javaClass), result.resultCode, result.resultIntent)
            screen = null
        }
    }

    private fun clickInDialog(idName: String) {
        val dialog = ShadowDialog.getLatestDialog()
        val id = dialog?.context?.resources?.getIdentifier(idName, "id", dialog.context.packageName) ?: 0
        val view = dialog?.findViewById<View>(id)
        println("[example] click $idName " + (view?.let { it.performClick(); "done" } ?: "not found"))
    }

    /** The views below [v], itself first. */
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private var lastDialog: android.app.Dialog? = null

    /** Prints the dialog that a call brought up: its class and its texts. */
    private fun printDialog() {
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it !== lastDialog } ?: return
        lastDialog = dialog
        val texts = views(dialog.window!!.decorView).filterIsInstance<TextView>().map { it.text.toString() }.filter { it.isNotEmpty() }
        println("[example] dialog shows: ${dialog.javaClass.simpleName} $texts")
    }

    /** The web view of the open page. */
    private fun pageView(page: Activity): WebView {
        fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
        return all(page.window.decorView).filterIsInstance<WebView>().first()
    }

    /** The last Activity a call started (a picker the page asked for), and the last file the page's input got. */
    private var lastStarted: Intent? = null
    private var pageFile: Uri? = null

    /** A video file the example writes, which the device's media reader sees as 1920x1080, 8 Mbps, 4 s. */
    private fun videoFile(context: Context, name: String): Uri {
        val uri = Uri.fromFile(File(context.cacheDir, name).apply { writeBytes(ByteArray(300_000) { it.toByte() }) })
        val source = DataSource.toDataSource(context, uri)
        mapOf(
            MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH to "1920", MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT to "1080",
            MediaMetadataRetriever.METADATA_KEY_BITRATE to "8000000", MediaMetadataRetriever.METADATA_KEY_DURATION to "4000"
        ).forEach { (key, value) -> ShadowMediaMetadataRetriever.addMetadata(source, key, value) }
        return uri
    }

    /** The device's network: on (with internet) or off. */
    private fun setNetwork(on: Boolean) {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        if (on) {
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        }
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** Splits the call list at the commas outside JSON brackets, so that a call's value may be JSON. */
    private fun splitCalls(text: String): List<String> {
        var depth = 0
        val calls = mutableListOf(StringBuilder())
        for (c in text) {
            when (c) {
                '{', '[' -> depth++
                '}', ']' -> depth--
            }
            if (c == ',' && depth == 0) calls.add(StringBuilder()) else calls.last().append(c)
        }
        return calls.map { it.toString() }
    }

    /** The page calls args[0] on [bridge] with the JSON of the key=value args, or with none when none are given. */
    private fun pageCall(bridge: Any, args: List<String>) {
        val json = org.json.JSONObject(args.drop(1).associate { it.substringBefore('=') to it.substringAfter('=') })
        try {
            try {
                PageScript.call(bridge, args[0], json.toString())
            } catch (e: NoSuchMethodException) {
                if (args.size > 1) throw e else PageScript.call(bridge, args[0])
            }
        } catch (e: NoSuchMethodException) {
            println("[example] the page cannot reach ${args[0]}: no @JavascriptInterface method of ${bridge.javaClass.simpleName}")
        }
        idle()
        (bridge as? SDKJSMethod)?.webView?.let { println("[example] page answered: ${shadowOf(it).lastEvaluatedJavascript}") }
    }

    /** The first WebView in the activity's views. */
    private fun webViewOf(activity: Activity): android.webkit.WebView? {
        fun find(v: View): android.webkit.WebView? = v as? android.webkit.WebView
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(activity.window.decorView)
    }

    @Test
    fun main() {
        // The game's brand host, which the run maps to the backend stand-in (stubs/backend/hosts).
        BackendStandIn.start()
        val app = RuntimeEnvironment.getApplication()
        // The game's own settings: -Dexample.config=KEY=VALUE;KEY=VALUE (over the defaults of GameSetup).
        val settings = GameSetup.installManifest {
            System.getProperty("example.config", "").split(';').filter { '=' in it }
                .forEach { putString(it.substringBefore('='), it.substringAfter('=')) }
        }
        // The device's gateway and DNS servers are loopback addresses.
        LoopbackNetwork.install()
        // The device has one app that takes shares (text and images), so the system share sheet opens.
        val shareTarget = ComponentName("com.example.chat", "com.example.chat.ShareActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(shareTarget)
        shadowOf(app.packageManager).addIntentFilterForActivity(shareTarget, IntentFilter(Intent.ACTION_SEND).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataType("text/plain")
            addDataType("image/*")
        })
        setNetwork(true)
        var controller = Robolectric.buildActivity(ExampleGameActivity::class.java).setup()
        var game = controller.get()
        // The game's standing callbacks, set at start as a game does: bind changes, account switches, ad channel data.
        game.sdk.sqSDKSetAccountBindCallback(callback("ACCOUNT_BIND"))
        game.sdk.sqSDKSetSwitchAccountCallback(callback("SWITCH_ACCOUNT"))
        game.sdk.sqSDKSetAdChannelDataCallback(game, callback("AD_CHANNEL"))
        val calls = splitCalls(System.getProperty("example.calls", "init")).map { it.trim() }.filter { it.isNotEmpty() }
        var page: WebViewActivity? = null
        var proxy: org.robolectric.android.controller.ActivityController<ProxyActivity>? = null
        for (callWithArgs in calls) {
            // A call is "name" or "name:arg1;arg2".
            val call = callWithArgs.substringBefore(':')
            val args = callWithArgs.substringAfter(':', "").split(';').filter { it.isNotEmpty() }
            println("[example] call $call $args")
            when (call) {
                "init" -> game.sdk.sqSDKInit(game, callback("INIT"))
                // cloudSetting:key=value;...: the cloud settings the stand-in answers sdk/startup with, signed with SECRETKEY.
                "cloudSetting" -> {
                    BackendStandIn.cloudSecretKey = settings.getString("SECRETKEY").orEmpty()
                    BackendStandIn.cloudSettings = BackendStandIn.cloudSettings + args.associate { it.substringBefore('=') to it.substringAfter('=') }
                }
                // remoteConfig:<key>=<value>;...: parameter values the Remote Config server stand-in holds; the SDK fetches them
                // when the game's Activity is created (restart: the game's Activity closes and opens again).
                "remoteConfig" -> args.forEach { RemoteConfigStandIn.values[it.substringBefore('=')] = it.substringAfter('=') }
                "restart" -> {
                    controller.pause().stop().destroy()
                    controller = Robolectric.buildActivity(ExampleGameActivity::class.java).setup()
                    game = controller.get()
                }
                // remoteConfigState: the passport URL the SDK builds now (its brand host) and the prediction settings it stored.
                "remoteConfigState" -> {
                    println("[example] passport url ${HostDRManager.getInstance().getUrl(1)}")
                    println("[example] prediction settings ${app.getSharedPreferences("river_prediction_config", Context.MODE_PRIVATE).all}")
                }
                // received: the paths the stand-in was sent so far, then the fingerprint uploads (dm/) as sent.
                "received" -> {
                    println("[example] stand-in received ${BackendStandIn.received.map { it.first }}")
                    BackendStandIn.received.filter { it.first.startsWith("dm/") }.forEach { println("[example] ${it.first} ${it.second.toSortedMap()}") }
                }
                // The events the SDK tracked (popups loaded or refused, rating choices ...), one per line.
                "tracked" -> ShadowLog.getLogsForTag("RiverSDK/RiverDataMonitor").forEach { println("[example] tracked ${it.msg}") }
                "newIntent" -> controller.newIntent(Intent(Intent.ACTION_VIEW))
                // create: the game's Activity forwards onCreate again, as at its next start.
                "create" -> game.sdk.onCreate(game)
                // notifications:off|on: whether the app may show notifications.
                "notifications" -> shadowOf(app.getSystemService(android.app.NotificationManager::class.java)).setNotificationsEnabled(args.firstOrNull() != "off")
                "resume" -> controller.pause().resume()
                "enterServer" -> game.sdk.sqSDKReportServerCode(game, args[0], args[1], args.getOrElse(2) { "role" })
                "thirdPayment" -> BackendStandIn.thirdPaymentGames.add("1001")
                "purchase" -> game.sdk.sqSDKPurchase(game, PurchaseInfo().apply {
                    productId = args.getOrNull(0); tagMoney = args.getOrNull(1); cpOrderId = "cp" + System.currentTimeMillis()
                }, callback("PURCHASE"))
                "destroy" -> controller.pause().stop().destroy()
                "latency" -> game.sdk.sqSDKReportNetworkLatency(game, netConfig(args))
                "stopLatency" -> {
                    game.sdk.sqSDKStopReportNetworkLatency(game)
                    idle()
                    BackendStandIn.latencyReports.forEach { println("[example] latency report received: $it") }
                }
                "openLink" -> game.sdk.sqSDKOpenLink(game, args.joinToString(";"), viewCallback("WEBVIEW"))
                "openBrowser" -> game.sdk.sqSDKOpenLink(game, args.joinToString(";"), null)
                "faq" -> game.sdk.sqSDKPresentFAQView(game, viewCallback("FAQ"))
                "localFaq" -> game.sdk.sqSDKPresentLocalFAQView(game, viewCallback("FAQ"))
                "userCenter" -> game.sdk.sqSDKPresentUserCenterView(game, viewCallback("USER_CENTER"))
                "gameHelper" -> game.sdk.sqSDKOpenGameHelper(game)
                "bind" -> game.sdk.sqSDKBindPlatform(game, UserType.valueOf(args[0]), callback("BIND"))
                "unbind" -> game.sdk.sqSDKUnbindPlatform(game, UserType.valueOf(args[0]), callback("UNBIND"))
                // js:<method>;key=value;...: the page or web dialog showing calls a bridge method with that JSON (no
                // key=value: "{}", else the method's no-argument form), as its script would through a WebView.
                "js" -> {
                    val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && PageScript.bridge(it.window!!.decorView) != null }
                    val bridge = dialog?.let { PageScript.bridge(it.window!!.decorView) }
                        ?: page?.takeIf { !it.isFinishing }?.let { PageScript.bridge(it.window.decorView) }
                    println("[example] js on " + (dialog?.javaClass?.simpleName ?: if (bridge != null) "the page" else "nothing: no page or web dialog showing"))
                    if (bridge != null) pageCall(bridge, args)
                }
                // captcha:<account>;<ticket>: the stand-in asks a captcha when that account logs in, and takes the ticket.
                "captcha" -> {
                    BackendStandIn.captchaAccounts.add(args[0])
                    BackendStandIn.captchaTickets.add(args[1])
                }
                // diagnosisLog: waits (up to 2 min) for the network diagnosis that the page started and prints its log.
                "diagnosisLog" -> {
                    val end = System.currentTimeMillis() + 120_000
                    while (DiagnosisHelperManager.lastLog.isEmpty() && System.currentTimeMillis() < end) idle(1)
                    println("[example] diagnosis log:\n${DiagnosisHelperManager.lastLog}")
                }
                // fileInput: the open page's <input type="file"> asks for a file; its callback prints what it gets.
                "fileInput" -> {
                    val webView = pageView(page!!)
                    val shown = webView.webChromeClient!!.onShowFileChooser(webView, ValueCallback<Array<Uri>> { files ->
                        files?.firstOrNull()?.let { pageFile = it }
                        println("[example] page file input got " + (files?.joinToString { "$it size=${File(it.path!!).length()}" } ?: "nothing"))
                    }, null)
                    println("[example] file chooser shown: $shown")
                }
                // pickerAnswer:<file name>: the picker the page started answers with a video the example writes (no name: nothing).
                "pickerAnswer" -> {
                    val picked = args.firstOrNull()?.let { Intent().setData(videoFile(game, it)) }
                    val logged = ShadowLog.getLogsForTag("RiverSDK/VideoCompressManager").size
                    shadowOf(page!!).receiveResult(lastStarted!!, if (picked != null) Activity.RESULT_OK else Activity.RESULT_CANCELED, picked)
                    idle()
                    ShadowLog.getLogsForTag("RiverSDK/VideoCompressManager").drop(logged).lastOrNull { it.msg.startsWith("destVideo") }
                        ?.let { println("[example] compressor given ${it.msg}") }
                }
                // pageFile: whether the file the page's input got is still there.
                "pageFile" -> println("[example] page file $pageFile exists=${pageFile?.path?.let { File(it).exists() }}")
                // share:<type>;<awardId>: a reward share of an image to a social app (facebook, system, line ...).
                "share" -> game.sdk.sqSDKShareToSocialAPP(game, SocialType.toSocialType(args.getOrNull(0)), args.getOrNull(1),
                    imageUri(game), "s1", "r1", "Hero", callback("SHARE"))
                // sharePanel:<title>;<url>;<type>: the SDK's share panel; the button for type (default system) is pressed.
                "sharePanel" -> {
                    game.sdk.showSharePanel(game, args.getOrElse(0) { "Join me" }, args.getOrElse(1) { "https://example.com/g" },
                        imageUri(game), null, callback("SHARE_PANEL"))
                    idle(1)
                    pressShareButton(args.getOrElse(2) { "system" })
                }
                // language:<iso>: sets the SDK language and prints one of its strings.
                "language" -> {
                    game.sdk.sqSDKSetLocalLanguage(game, args[0].toInt())
                    println("[example] r1_social_share_success = " + ResourceUtils.getString(game, "r1_social_share_success"))
                }
                // role:<serverId>;<roleId>: the game enters a server (push token upload, pending clicks).
                "role" -> game.sdk.sqSDKReportServerCode(game, args.getOrElse(0) { "s1" }, args.getOrElse(1) { "r1" }, "Hero")
                // pushClick:<sendId>: the game reports a notification click.
                "pushClick" -> NotificationManager.onNotificationClick(game, args[0])
                // notification:<FUNCTION_OPEN>;<FORWARD_LINK>: the Activity gets a notification intent.
                "notification" -> controller.newIntent(Intent().putExtra("FUNCTION_OPEN", args[0]).putExtra("FORWARD_LINK", args.getOrNull(1)))
                // deeplink:<uri>: the Activity gets a deep-link intent.
                "deeplink" -> controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(callWithArgs.substringAfter(':'))))
                // webPage[:back|close]: the open web login or bind page loads its address from the stand-in as a WebView
                // would and its redirect goes to the SDK's web view client (back, close: the page is left); a deep link
                // goes to the screen the manifest names for it, a finished page's result to the game.
                "webPage" -> {
                    val host: Activity? = proxy?.get()?.takeUnless { it.isFinishing } ?: page
                    val webView = host?.let { webViewOf(it) }
                    if (args.firstOrNull() == "back") host?.onBackPressed()
                    else if (args.firstOrNull() == "close") host?.findViewById<View>(ResourceUtils.getResourceId(host, "iv_close"))?.performClick()
                    else if (webView != null) {
                        val connection = java.net.URL(shadowOf(webView).lastLoadedUrl).openConnection() as java.net.HttpURLConnection
                        connection.instanceFollowRedirects = false
                        val location = connection.getHeaderField("Location")
                        println("[example] page ${connection.responseCode} to $location")
                        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, location)
                    }
                    shadowOf(app).nextStartedActivity?.let { link ->
                        val target = app.packageManager.resolveActivity(link, 0)?.activityInfo?.name
                        println("[example] ${link.dataString} goes to $target")
                        if (target == ProxyActivity::class.java.name) proxy?.newIntent(link)
                    }
                    page?.takeIf { it === host && it.isFinishing }?.let {
                        shadowOf(game).receiveResult(Intent(it, WebViewActivity::class.java), shadowOf(it).resultCode, shadowOf(it).resultIntent)
                    }
                }
                "autoLogin" -> game.sdk.sqSDKAutoLogin(game, callback("LOGIN"))
                "loginView" -> game.sdk.sqSDKPresentLoginView(game, callback("LOGIN"))
                "platformLogin" -> game.sdk.sqSDKPlatformLogin(game, UserType.valueOf(args[0]), callback("LOGIN"))
                // googleAccount:<email>: the Google account on the device (none: "no credential", cancel: a cancelled
                // picker), with the game's Google web client id.
                "googleAccount" -> {
                    NoCredentialManager.account = args.firstOrNull()?.takeIf { '@' in it }
                    NoCredentialManager.answer = if (args.firstOrNull() == "cancel") android.credentials.GetCredentialException.TYPE_USER_CANCELED
                        else android.credentials.GetCredentialException.TYPE_NO_CREDENTIAL
                    PlatformInfo.platformConfigs.getValue(PlatformInfo.Platform.GOOGLE_CREDENTIAL).configure("web-client.example", null, null)
                }
                "logout" -> game.sdk.sqSDKLogout(game, callback("LOGOUT"))
                // Clicks a button of the dialog showing (privacy: btn_accept / iv_close_btn).
                "acceptPrivacy" -> clickInDialog("btn_accept")
                "refusePrivacy" -> clickInDialog("iv_close_btn")
                "network" -> setNetwork(args.firstOrNull() != "off")
                // privacyRule:<url>: the SDK init reply asks the player to agree to that rule page (before init).
                "privacyRule" -> BackendStandIn.privacyRules = listOf(callWithArgs.substringAfter(':'))
                // pageRefuse: the showing rule page's script refuses it (its exitApp bridge call).
                "pageRefuse" -> {
                    val webView = views(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<android.webkit.WebView>().first()
                    val bridge = shadowOf(webView).getJavascriptInterface("sdkCtrl")
                    PageScript.call(bridge, "exitApp", "{}")
                }
                // phoneLogin:on|off: whether the stand-in's phone-login entrance check allows phone login.
                "phoneLogin" -> BackendStandIn.phoneLoginAllowed = args.firstOrNull() != "off"
                // adChannel: the install's ad-channel data that the stand-in's install_info answers (before init).
                "adChannel" -> BackendStandIn.installInfo = args.associate { it.substringBefore('=') to it.substringAfter('=') }
                // SDK screens: open the Activity the SDK started, type into and click its views (by id name), go back.
                "openScreen" -> openScreen(game)
                "type" -> (findView(args[0]) as? TextView)?.setText(args.getOrElse(1) { "" })
                // typeCode:<view id>;<email or area code + phone>: types the code the stand-in sent there.
                "typeCode" -> (findView(args[0]) as? TextView)?.setText(BackendStandIn.codesSent[args[1]].orEmpty())
                "click" -> println("[example] click ${args[0]} " + (findView(args[0])?.let { it.performClick(); "done" } ?: "not found"))
                // clickText:<text>: clicks the view of the showing dialog with that text (buttons without an id), or the row that holds it.
                "clickText" -> println("[example] click '${args[0]}' " + if (findText(args[0])
                    ?.let { v -> generateSequence(v) { it.parent as? View }.firstOrNull { it.hasOnClickListeners() } }?.performClick() == true) "done" else "not found")
                "back" -> screen?.onBackPressed()
                "reportServer" -> game.sdk.sqSDKReportServerCode(game, Bundle().apply {
                    listOf("serverCode", "roleId", "roleName", "roleLevel").zip(args).forEach { (k, v) -> putString(k, v) }
                })
                "createRole" -> game.sdk.sqSDKReportCreateCharacterCode(game, args.getOrNull(0), args.getOrNull(1), args.getOrNull(2))
                // serverTrigger:<stage>;<eventName>;<eventValue>;<tcaAction> gives the stand-in a trigger to answer with.
                "serverTrigger" -> BackendStandIn.addTrigger(args[0].toInt(), args[1], args.getOrElse(2) { "" }, args[3])
                "popupCap" -> BackendStandIn.popupMaxTimesInDay = args[0].toInt()
                "serverButton" -> BackendStandIn.addButton(args[0])
                // serverMenu:<name>;<link>;<webview|browser>: a float view menu item the stand-in answers (for refreshRiverSdk);
                // tcaState prints what refreshRiverSdk and openRule stored and the work orders uploaded.
                "serverMenu" -> BackendStandIn.addMenuItem(args[0], args[1], args.getOrElse(2) { "webview" })
                "tcaState" -> {
                    println("[example] privacy rule=${GlobalLoginDao.getShowPrivacyRule(game)} switch=${GlobalLoginDao.getShowPrivacySwitch(game)} " +
                        "config=${GlobalLoginDao.getShowPrivacyConfig(game)} customDialog shown=${PrivacyDialogManager.shouldShow(game)}")
                    println("[example] float menu ${FloatViewManager.getFunctionInfo()?.function_lists?.map { it.FUNCTION_NAME }}")
                    BackendStandIn.workOrderLogs.forEach { println("[example] work order log received: ${it - "log"} (${it["log"]?.length} chars)") }
                }
                "buttons" -> game.sdk.sqSDKGetButtonList(game, callback("GAME_BUTTON"))
                "trackEvent" -> game.sdk.sqSDKTrackGameEvent("", args.getOrNull(0), args.getOrNull(1))
                else -> println("[example] unknown call $call")
            }
            idle()
            // Screens the call opened, with the URL or page they were given.
            generateSequence { shadowOf(app).nextStartedActivity }.forEach {
                lastStarted = it
                if (it.component?.className == WebViewActivity::class.java.name) {
                    page = Robolectric.buildActivity(WebViewActivity::class.java, it).setup().get()
                }
                if (it.component?.className == ProxyActivity::class.java.name) {
                    proxy = Robolectric.buildActivity(ProxyActivity::class.java, it).setup()
                }
                println("[example] started ${it.component?.className ?: it.action} ${it.dataString ?: ""} ${it.extras?.keySet()?.associateWith { k -> it.extras?.get(k) } ?: ""}")
            }
            // A drop-down list the call opened (the phone view's area codes).
            shadowOf(app).latestPopupWindow?.takeIf { it.isShowing && it !== popup }?.let { popup = it; println("[example] popup shown") }
            ShadowToast.getTextOfLatestToast()?.let { if (ShadowToast.shownToastCount() > toasts) println("[example] toast: $it") }
            toasts = ShadowToast.shownToastCount()
            deliverScreenResult(game)
        }
    }
}
