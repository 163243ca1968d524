package com.lanrato.riversdk.example

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import com.lanrato.riversdk.backend.BackendStandIn
import com.google.gson.Gson
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.net.model.NetConfig
import com.lanrato.riversdk.latency.LoopbackNetwork
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.callback.ShowViewCallback
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.webveiew.WebViewActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/**
 * The example game host, run under Robolectric (not part of the test suite):
 *   mvn -q -Pexample test -Dexample.calls=init,newIntent,destroy [-Dexample.config=KEY=VALUE;...]
 * Each call named in example.calls is made on GlobalSDKApi in order; every callback prints its code and map.
 */
@RunWith(RobolectricTestRunner::class)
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

    @Test
    fun main() {
        // The game's brand host, which the run maps to the backend stand-in (stubs/backend/hosts).
        BackendStandIn.start()
        val app = RuntimeEnvironment.getApplication()
        val appInfo = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo
        appInfo.metaData = (appInfo.metaData ?: Bundle()).apply {
            putString("RiverSDK.SLD", "static-one")
            putString("RiverSDK.TLD", "example")
            // The game's own settings: -Dexample.config=KEY=VALUE;KEY=VALUE (defaults below).
            val config = "PRODUCTID=1001;GAMECODE=demo;SECRETKEY=demo-secret;" + System.getProperty("example.config", "")
            config.split(';').filter { '=' in it }.forEach { putString(it.substringBefore('='), it.substringAfter('=')) }
        }
        // The device's gateway and DNS servers are loopback addresses.
        LoopbackNetwork.install()
        val controller = Robolectric.buildActivity(ExampleGameActivity::class.java).setup()
        val game = controller.get()
        val calls = System.getProperty("example.calls", "init").split(',').map { it.trim() }.filter { it.isNotEmpty() }
        var page: WebViewActivity? = null
        for (callWithArgs in calls) {
            // A call is "name" or "name:arg1;arg2".
            val call = callWithArgs.substringBefore(':')
            val args = callWithArgs.substringAfter(':', "").split(';').filter { it.isNotEmpty() }
            println("[example] call $call $args")
            when (call) {
                "init" -> game.sdk.sqSDKInit(game, callback("INIT"))
                "newIntent" -> controller.newIntent(Intent(Intent.ACTION_VIEW))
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
                // js:<method>;key=value;...: the open page calls a bridge method with that JSON, as its script would.
                "js" -> {
                    val view = page!!.window.decorView.findViewWithTag<android.view.View>("NavigationContainer").rootView
                    val webView = generateSequence(listOf(view)) { level -> level.flatMap { v ->
                        (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) } ?: emptyList() }
                    }.takeWhile { it.isNotEmpty() }.flatten().filterIsInstance<android.webkit.WebView>().first()
                    val bridge = shadowOf(webView).getJavascriptInterface("sdkCtrl")
                    val json = org.json.JSONObject(args.drop(1).associate { it.substringBefore('=') to it.substringAfter('=') })
                    bridge.javaClass.getMethod(args[0], String::class.java).invoke(bridge, json.toString())
                    idle()
                    println("[example] page answered: ${shadowOf(webView).lastEvaluatedJavascript}")
                }
                else -> println("[example] unknown call $call")
            }
            idle()
            // Screens the call opened, with the URL or page they were given.
            generateSequence { shadowOf(app).nextStartedActivity }.forEach {
                if (it.component?.className == WebViewActivity::class.java.name) {
                    page = Robolectric.buildActivity(WebViewActivity::class.java, it).setup().get()
                }
                println("[example] started ${it.component?.className ?: it.action} ${it.dataString ?: ""} ${it.extras?.keySet()?.associateWith { k -> it.extras?.get(k) } ?: ""}")
            }
        }
    }
}
