/*
 * Exercises the Korea login path. Init sets cloud settings for the Korea user mode, the pre-login
 * view and a third-party list of Google and email, then sets the game's language, and
 * sqSDKPresentLoginView follows. Dialog views are found by exact text through a recursive walk of
 * the decor view. One test follows the chooser's Account row to SDKLoginActivity. The other adds
 * an age level, so an AlertDialog age check comes first: under age ends the flow and keeps the
 * check pending, while between ages with a parent's consent shows the chooser and clears the
 * pending flag.
 */
package com.lanrato.riversdk.dialog

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lanrato.riversdk.backend.BackendStandIn
import com.lanrato.riversdk.backend.GameSetup
import com.lanrato.riversdk.backend.GameSetup.idleUntil
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity
import com.lanrato.riversdk.global.GlobalSDKApi
import com.lanrato.riversdk.global.login.view.dialog.KoreaPrivacyLoginDialog
import com.lanrato.riversdk.hostdr.HostDRManager
import com.lanrato.riversdk.hosts.HostManager
import com.lanrato.riversdk.login.GlobalLoginDao
import com.lanrato.riversdk.utils.TimeUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Korea privacy mode (user mode 1, pre-login view, Korean): the login view is the pre-login chooser. */
@RunWith(RobolectricTestRunner::class)
class GlobalSDKApiKoreaLoginTest {
    private val api = GlobalSDKApi()
    private lateinit var game: Activity
    /**
     * Results are ignored; the tests look only at dialogs and started activities.
     */
    private val callback = object : SDKCallback() {
        override fun onResult(code: Int, params: Map<String, String>?) {
        }
    }

    @Before
    fun setUp() {
        GameSetup.resetHostManager()
        HostDRManager.getInstance().init(HostManager(), "static-one", "example")
        BackendStandIn.start()
        // The backend's cloud secret key is set before the manifest and init read it.
        BackendStandIn.cloudSecretKey = "demo-secret"
        GameSetup.installManifest()
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Resets the click timer, so the first present call is not throttled by an earlier test.
        TimeUtils.resetClickTimer()
    }

    /** Init with the Korea settings (and [more]), then Korean as the game's language. */
    private fun init(vararg more: Pair<String, String>) {
        // Map plus pairs: extra pairs are added, and a repeated key would replace the default;
        // init("koreanAgeLevel" to "2") gives four settings.
        BackendStandIn.cloudSettings = mapOf("userMode" to "1", "showKoreanPreLoginView" to "1", "thirdLoginList" to "GOOGLE_TYPE,EMAIL_TYPE") + more
        var done = false
        api.sqSDKInit(game, object : SDKCallback() {
            override fun onResult(code: Int, params: Map<String, String>?) {
                done = true
            }
        })
        // The language is set only after init has answered.
        idleUntil { done }
        api.sqSDKSetLocalLanguage(game, 6)
    }

    private fun showing(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /**
     * Matches the whole text exactly and returns the first match found depth-first, or null.
     */
    private fun textView(dialog: Dialog, text: String): TextView? {
        fun find(v: View): TextView? = (v as? TextView)?.takeIf { it.text.toString() == text }
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(dialog.window!!.decorView)
    }

    private fun click(dialog: Dialog, idName: String) {
        // Unlike the other dialog test, this does not idle the looper, so callers idle or wait
        // themselves.
        dialog.findViewById<View>(game.resources.getIdentifier(idName, "id", game.packageName)).performClick()
    }

    @Test
    fun loginViewShowsThePreLoginChooserWhoseAccountButtonOpensTheLoginScreen() {
        init()
        api.sqSDKPresentLoginView(game, callback)
        idleUntil { showing() is KoreaPrivacyLoginDialog }
        val chooser = showing()!!
        // The rows appear after the dialog shows, so the test waits for the Account text first.
        idleUntil { textView(chooser, "Account") != null }
        assertTrue(textView(chooser, "Google") != null && textView(chooser, "Email") != null)
        (textView(chooser, "Account")!!.parent as View).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(chooser.isShowing)
        // The login screen is started for a result from the game activity.
        assertEquals(SDKLoginActivity::class.java.name, shadowOf(game).nextStartedActivityForResult.intent.component!!.className)
    }

    @Test
    fun ageCheckWithAnAgeLevelComesFirstAndOnlyAPassLetsThePlayerOn() {
        init("koreanAgeLevel" to "2")
        api.sqSDKPresentLoginView(game, callback)
        // With an age level set, an AlertDialog age check shows before any chooser.
        idleUntil { showing() is AlertDialog }
        // Under age: the player can only confirm, and no chooser follows.
        click(showing()!!, "rb_under_age")
        (showing() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // After under age, the message must show before the confirm is pressed.
        idleUntil { textView(showing()!!, "You cannot continue the game at your age.") != null }
        (showing() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Nothing is left showing: no chooser follows under age.
        assertNull(showing())
        // The check is still pending, so the next present call asks again.
        assertTrue(GlobalLoginDao.isShowAgeClassificationDialog(game))

        // Asked again; with a parent's consent the chooser shows and the check is not asked any more.
        TimeUtils.resetClickTimer()
        api.sqSDKPresentLoginView(game, callback)
        idleUntil { showing() is AlertDialog }
        click(showing()!!, "rb_between_age")
        (showing() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { textView(showing()!!, "Do you have the consent of your parent or guardian?") != null }
        (showing() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { showing() is KoreaPrivacyLoginDialog }
        assertTrue(showing() is KoreaPrivacyLoginDialog)
        // Once the check is passed, it is no longer pending.
        assertFalse(GlobalLoginDao.isShowAgeClassificationDialog(game))
    }
}
