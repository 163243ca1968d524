/*
 * Drives the SDK's dialogs through GlobalSDKApi against BackendStandIn. Server privacy rules lead
 * to a KoreaWebPrivacyDialog, and a refusal from its page leads to a RefusePrivacyDialog that ends
 * the login without a callback. A cloud notice switch with notifications off leads to a
 * GlobalNoticePermDialog that opens the app's notification settings. Each test inits the SDK,
 * watches the latest shown dialog and clicks buttons by their resource id names.
 */
package com.lanrato.riversdk.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.lanrato.riversdk.backend.BackendStandIn
import com.lanrato.riversdk.backend.PageScript
import com.lanrato.riversdk.backend.GameSetup
import com.lanrato.riversdk.backend.GameSetup.idleUntil
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.global.GlobalSDKApi
import com.lanrato.riversdk.global.firebase.GlobalNoticePermDialog
import com.lanrato.riversdk.global.login.view.dialog.KoreaWebPrivacyDialog
import com.lanrato.riversdk.global.login.view.dialog.RefusePrivacyDialog
import com.lanrato.riversdk.hostdr.HostDRManager
import com.lanrato.riversdk.hosts.HostManager
import com.lanrato.riversdk.login.GlobalLoginDao
import com.lanrato.riversdk.utils.TimeUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The SDK's own dialogs, shown through DialogFacade as the game's calls reach them. */
@RunWith(RobolectricTestRunner::class)
class GlobalSDKApiDialogTest {
    private val api = GlobalSDKApi()
    private lateinit var game: Activity
    /**
     * Every callback result, in order; init clears it, so tests see only what came later.
     */
    private val results = ArrayList<Pair<Int, Map<String, String>?>>()
    private val callback = object : SDKCallback() {
        override fun onResult(code: Int, params: Map<String, String>?) {
            results.add(code to params)
        }
    }

    @Before
    fun setUp() {
        GameSetup.resetHostManager()
        HostDRManager.getInstance().init(HostManager(), "static-one", "example")
        BackendStandIn.start()
        // Backend TCA state is cleared, so nothing carries over from an earlier test.
        BackendStandIn.resetTca()
        BackendStandIn.cloudSecretKey = "demo-secret"
        GameSetup.installManifest()
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Resets the click timer, so the first call is not measured against a click from another
        // test.
        TimeUtils.resetClickTimer()
    }

    /**
     * Waits for init's first answer, then drops it.
     */
    private fun init() {
        api.sqSDKInit(game, callback)
        idleUntil { results.isNotEmpty() }
        results.clear()
    }

    /**
     * Null when the latest dialog is closed, even if an older dialog is still showing.
     */
    private fun showing(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun click(dialog: Dialog, idName: String) {
        dialog.findViewById<View>(game.resources.getIdentifier(idName, "id", game.packageName)).performClick()
        // Idles the main looper so the click's posted work runs before the caller checks.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun webViewOf(dialog: Dialog): WebView {
        // Depth-first search of the dialog's views for the first WebView; the !! on the next line
        // fails if none exists.
        fun find(v: View): WebView? = v as? WebView
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(dialog.window!!.decorView)!!
    }

    @Test
    fun refusingAServerPrivacyRuleShowsTheRefuseDialogAndEndsTheLogin() {
        BackendStandIn.privacyRules = listOf("https://gabres.static-one.example/rules/minor.html")
        init()
        // Login starts only after init has stored the privacy switch as 1.
        idleUntil { GlobalLoginDao.getShowPrivacySwitch(game) == 1 }
        api.sqSDKAutoLogin(game, callback)
        idleUntil { showing() is KoreaWebPrivacyDialog }
        // Kept so the retry below can tell a new privacy dialog from this one.
        val page = showing()!!
        // The rule page's script refuses, as its close button does.
        val bridge = shadowOf(webViewOf(page)).getJavascriptInterface("sdkCtrl")
        PageScript.call(bridge, "exitApp", "{}")
        idleUntil { showing() is RefusePrivacyDialog }
        val refuse = showing()!!
        val tip = refuse.findViewById<TextView>(game.resources.getIdentifier("tv_refuse_content", "id", game.packageName))
        // The refuse tip must contain the support contact, and the tip text is the failure
        // message.
        assertTrue(tip.text.toString(), "support@static-one.example" in tip.text)
        click(refuse, "btn_confirm")
        // The login ends unanswered, as sqSDKAutoLogin says, and a new try is not refused as too fast.
        assertTrue(results.isEmpty())
        api.sqSDKAutoLogin(game, callback)
        // The identity check waits for a new dialog, not this same one still being latest.
        idleUntil { showing() is KoreaWebPrivacyDialog && showing() !== page }
        assertTrue(showing() is KoreaWebPrivacyDialog)
        assertEquals(emptyList<Pair<Int, Map<String, String>?>>(), results)
    }

    @Test
    fun startWithTheNoticeSwitchOnAndNotificationsOffAsksToOpenTheSettings() {
        // The cloud settings of an earlier start hold the switch; the app's notifications are off.
        BackendStandIn.cloudSettings = mapOf("showNotificationDialog" to "1")
        init()
        val notifications = game.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
        shadowOf(notifications).setNotificationsEnabled(false)
        api.onCreate(game)
        idleUntil { showing() is GlobalNoticePermDialog }
        click(showing()!!, "btn_commit")
        val started = shadowOf(game).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started.action)
        assertEquals(game.packageName, started.getStringExtra(Settings.EXTRA_APP_PACKAGE))
    }
}
