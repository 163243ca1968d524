/*
 * Robolectric tests for sharing through GlobalSDKApi: a direct share to one SocialType, and the
 * share panel dialog with its buttons. They check the SDKCallback codes and messages and the
 * chooser intent that is started. setUp performs the steps the game's Application would.
 * installShareTarget registers a fake app that takes ACTION_SEND, which the system share needs to
 * find a target; without it the system share answers "Share cancelled". shareToSocialApp blocks
 * until the first callback arrives, and panelButtons collects the buttons from the latest dialog's
 * view tree.
 */
package com.lanrato.riversdk.global

import com.lanrato.riversdk.backend.GameSetup
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.share.SocialType
import com.lanrato.riversdk.global.share.btn.BaseShareButton
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.hostdr.HostDRManager
import com.lanrato.riversdk.hosts.HostManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class GlobalSDKApiShareTest {

    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val sdk = GlobalSDKApi()
    /**
     * A file URI that the system share places in the chooser's inner intent as EXTRA_STREAM.
     */
    private val image = Uri.parse("file:///sdcard/shot.png")

    @Before
    fun setUp() {
        // As the game's Application, the SDK's init and onResume leave it: the proxy, the brand's hosts, the user state.
        RiverSDKApplicationProxy.init(RuntimeEnvironment.getApplication())
        UserInformation.getInstance().init(RuntimeEnvironment.getApplication())
        // Reset before initialising, as well as after each test, so hosts from other test classes
        // do not leak in.
        resetHostManager()
        HostDRManager.getInstance().init(HostManager(), "static-one", "example")
    }

    @After
    fun resetHostManager() {
        GameSetup.resetHostManager()
    }

    /** Installs an app that takes text and image shares. */
    private fun installShareTarget() {
        // Implicit ACTION_SEND resolution needs both the activity entry and a filter with
        // CATEGORY_DEFAULT; the two data types cover text and image shares.
        val target = ComponentName("com.example.chat", "com.example.chat.ShareActivity")
        shadowOf(activity.packageManager).addActivityIfNotPresent(target)
        shadowOf(activity.packageManager).addIntentFilterForActivity(target, IntentFilter(Intent.ACTION_SEND).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataType("text/plain")
            addDataType("image/*")
        })
    }

    /**
     * Returns the first callback as code and params. It polls up to 5 s, and if no callback comes,
     * result!! throws and the test fails.
     */
    private fun shareToSocialApp(type: SocialType): Pair<Int, Map<String, String>> {
        var result: Pair<Int, Map<String, String>>? = null
        sdk.sqSDKShareToSocialAPP(activity, type, "award1", image, "s1", "r1", "Hero", object : SDKCallback() {
            override fun onResult(code: Int, params: Map<String, String>?) {
                // Null params become an empty map, so callers can index them without null checks.
                result = code to params.orEmpty()
            }
        })
        val deadline = System.currentTimeMillis() + 5_000
        while (result == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return result!!
    }

    private fun panelButtons(): List<BaseShareButton> {
        // Depth-first collection in child order; the tests rely on this order when they take
        // buttons[0] and buttons[1].
        fun buttons(v: View): List<BaseShareButton> = when (v) {
            is BaseShareButton -> listOf(v)
            is ViewGroup -> (0 until v.childCount).flatMap { buttons(v.getChildAt(it)) }
            else -> emptyList()
        }
        // Idles first so that the panel dialog has been shown before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle()
        return buttons(ShadowDialog.getLatestDialog().window!!.decorView)
    }

    private fun press(button: BaseShareButton) {
        // The click goes to the button's rl_share child view, the view that handles presses.
        button.findViewById<View>(ResourceUtils.getResourceId(activity, "rl_share")).performClick()
    }

    @Test
    fun shareToSystemOpensTheChooserWithTheImage() {
        installShareTarget()
        val (code, params) = shareToSocialApp(SocialType.SYSTEM_TYPE)
        // Code 1 with "Shared successfully"; the started activity is a chooser whose inner intent
        // carries the image.
        assertEquals(1, code)
        assertEquals("Shared successfully", params["msg"])
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The one-argument getParcelableExtra is deprecated but still used here.
        @Suppress("DEPRECATION")
        assertEquals(image, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }

    @Test
    fun appsThatAreNotInstalledOrNoShareTargetAnswerFailure() {
        // Facebook goes through its reward-share handler, LINE through its provider: both find no app.
        assertEquals(0 to "com.facebook.katana is not installed", shareToSocialApp(SocialType.FACEBOOK_TYPE).let { it.first to it.second["msg"] })
        assertEquals("-2", shareToSocialApp(SocialType.LINE_TYPE).second["code"])
        // No app takes shares at all: the system share answers cancelled.
        assertEquals(0 to "Share cancelled", shareToSocialApp(SocialType.SYSTEM_TYPE).let { it.first to it.second["msg"] })
    }

    @Test
    fun sharePanelSharesThroughThePressedButtonAndShowsTheChosenLanguage() {
        installShareTarget()
        val results = ArrayList<Pair<Int, Map<String, String>>>()
        val callback = object : SDKCallback() {
            override fun onResult(code: Int, params: Map<String, String>?) {
                results.add(code to params.orEmpty())
            }
        }
        // The title and URL are shared as text; the two null arguments leave out the other
        // content.
        sdk.showSharePanel(activity, "Join me", "https://example.com/g", null, null, callback)
        val buttons = panelButtons()
        // The panel shows exactly two buttons, Facebook then system, named by their share type's
        // simpleName.
        assertEquals(listOf("facebook", "system"), buttons.map { it.getShareType().simpleName })
        press(buttons[0])
        press(buttons[1])
        // Each press gives one callback in press order: Facebook 0 (no app), system 1, with
        // socialType naming the channel.
        assertEquals(listOf(0 to "facebook", 1 to "system"), results.map { it.first to it.second["socialType"] })
        // The shared text is the title, a newline, then the URL.
        assertEquals("Join me\nhttps://example.com/g",
            shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))

        // Korean (6), then English (1): the panel's labels follow.
        fun moreLabel(): String {
            // Every call opens a new panel, and panelButtons reads the latest dialog, so earlier
            // panels do not interfere.
            sdk.showSharePanel(activity, "t", "u", null, null, callback)
            // The label of the system-type button is the "more" entry whose text follows the
            // language setting.
            val more = panelButtons().first { it.getShareType() == SocialType.SYSTEM_TYPE }
            return more.findViewById<TextView>(ResourceUtils.getResourceId(activity, "tv_share_app_name")).text.toString()
        }
        sdk.sqSDKSetLocalLanguage(activity, 6)
        assertEquals("더보기", moreLabel())
        sdk.sqSDKSetLocalLanguage(activity, 1)
        assertEquals("More", moreLabel())
    }
}
