package com.lanrato.riversdk.example

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.widget.TextView
import android.app.Activity
import com.lanrato.riversdk.backend.BackendStandIn
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.login.model.UserType
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowNetworkCapabilities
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

    private var screen: Activity? = null
    private var toasts = 0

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
        println("[example] click $idName " + if (view?.performClick() == true) "done" else "not found")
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
        setNetwork(true)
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
                "autoLogin" -> game.sdk.sqSDKAutoLogin(game, callback("LOGIN"))
                "loginView" -> game.sdk.sqSDKPresentLoginView(game, callback("LOGIN"))
                "platformLogin" -> game.sdk.sqSDKPlatformLogin(game, UserType.valueOf(args[0]), callback("LOGIN"))
                "logout" -> game.sdk.sqSDKLogout(game, callback("LOGOUT"))
                // Clicks a button of the dialog showing (privacy: btn_accept / iv_close_btn).
                "acceptPrivacy" -> clickInDialog("btn_accept")
                "refusePrivacy" -> clickInDialog("iv_close_btn")
                "network" -> setNetwork(args.firstOrNull() != "off")
                // SDK screens: open the Activity the SDK started, type into and click its views (by id name), go back.
                "openScreen" -> openScreen(game)
                "type" -> (findView(args[0]) as? TextView)?.setText(args.getOrElse(1) { "" })
                "click" -> println("[example] click ${args[0]} " + if (findView(args[0])?.performClick() == true) "done" else "not found")
                "back" -> screen?.onBackPressed()
                else -> println("[example] unknown call $call")
            }
            idle()
            ShadowToast.getTextOfLatestToast()?.let { if (ShadowToast.shownToastCount() > toasts) println("[example] toast: $it") }
            toasts = ShadowToast.shownToastCount()
            deliverScreenResult(game)
        }
    }
}
