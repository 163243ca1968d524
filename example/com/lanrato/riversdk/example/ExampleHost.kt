package com.lanrato.riversdk.example

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import com.lanrato.riversdk.backend.BackendStandIn
import com.lanrato.riversdk.core.callback.SDKCallback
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

    private fun idle(seconds: Int = 3) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
            Thread.sleep(50)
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
        val controller = Robolectric.buildActivity(ExampleGameActivity::class.java).setup()
        val game = controller.get()
        val calls = System.getProperty("example.calls", "init").split(',').map { it.trim() }.filter { it.isNotEmpty() }
        for (callWithArgs in calls) {
            // A call is "name" or "name:arg1;arg2".
            val call = callWithArgs.substringBefore(':')
            val args = callWithArgs.substringAfter(':', "").split(';').filter { it.isNotEmpty() }
            println("[example] call $call $args")
            when (call) {
                "init" -> game.sdk.sqSDKInit(game, callback("INIT"))
                "newIntent" -> controller.newIntent(Intent(Intent.ACTION_VIEW))
                "resume" -> controller.pause().resume()
                "destroy" -> controller.pause().stop().destroy()
                "reportServer" -> game.sdk.sqSDKReportServerCode(game, Bundle().apply {
                    listOf("serverCode", "roleId", "roleName", "roleLevel").zip(args).forEach { (k, v) -> putString(k, v) }
                })
                "createRole" -> game.sdk.sqSDKReportCreateCharacterCode(game, args.getOrNull(0), args.getOrNull(1), args.getOrNull(2))
                // serverTrigger:<stage>;<eventName>;<eventValue>;<tcaAction> gives the stand-in a trigger to answer with.
                "serverTrigger" -> BackendStandIn.addTrigger(args[0].toInt(), args[1], args.getOrElse(2) { "" }, args[3])
                "serverButton" -> BackendStandIn.addButton(args[0])
                "buttons" -> game.sdk.sqSDKGetButtonList(game, callback("GAME_BUTTON"))
                "trackEvent" -> game.sdk.sqSDKTrackGameEvent("", args.getOrNull(0), args.getOrNull(1))
                else -> println("[example] unknown call $call")
            }
            idle()
        }
    }
}
