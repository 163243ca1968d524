/*
 * Drives GlobalSDKApi from init through a role report to the game helper's floating logo and its
 * menu. Setup resets the host manager and starts BackendStandIn with the default manifest. It then
 * runs the activity lifecycle calls and sqSDKInit, waiting for init's answer. The test adds a menu
 * item on BackendStandIn and fills UserInformation as a login would. It reports a role, waits for
 * GlobalFloatView to show, opens the helper page and clicks the first row. The check is that the
 * row starts a WebViewActivity whose login page forwards to the item's link carrying the role id.
 */
package com.lanrato.riversdk.floatview

import android.app.Activity
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lanrato.riversdk.backend.BackendStandIn
import com.lanrato.riversdk.backend.GameSetup
import com.lanrato.riversdk.backend.GameSetup.idleUntil
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.webveiew.WebViewActivity
import com.lanrato.riversdk.global.GlobalSDKApi
import com.lanrato.riversdk.global.floatview.GameHelperActivity
import com.lanrato.riversdk.global.floatview.view.GlobalFloatView
import com.lanrato.riversdk.hostdr.HostDRManager
import com.lanrato.riversdk.hosts.HostManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The game helper's menu and floating logo, from the role report through GlobalSDKApi. */
@RunWith(RobolectricTestRunner::class)
class GlobalSDKApiFloatViewTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var sdk: GlobalSDKApi
    private lateinit var activity: Activity

    @Before
    fun startSdk() {
        // A fresh host manager reads this test's brand rather than one resolved by an earlier test
        // in the same JVM.
        GameSetup.resetHostManager()
        HostDRManager.getInstance().init(HostManager(), "static-one", "example")
        BackendStandIn.start()
        GameSetup.installManifest()
        sdk = GlobalSDKApi()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        sdk.onCreate(activity)
        sdk.onResume(activity)
        var answered = false
        sdk.sqSDKInit(activity, object : SDKCallback() {
            override fun onResult(code: Int, params: Map<String, String>?) {
                answered = true
            }
        })
        // The setup only waits for init to answer; it does not check the result code.
        idleUntil { answered }
    }

    /** An account registered on the stand-in, left in UserInformation as a login leaves it. */
    private fun logIn() {
        // nanoTime keeps each account name unique on BackendStandIn across tests. The !! fails if
        // register returns nothing.
        val data = GameSetup.register("float${System.nanoTime()}")!!.getJSONObject("data")
        UserInformation.getInstance().apply {
            userId = data.getString("UID")
            loginAccount = data.getString("LOGIN_ACCOUNT")
            loginToken = data.getString("LOGIN_TOKEN")
            gameToken = data.getString("GAME_TOKEN")
            loginTimeStamp = data.getString("TIMESTAMP")
        }
    }

    /**
     * Depth-first search in child order that returns the first view of the given type, or null
     * when none exists in the tree.
     */
    private fun <T : View> find(view: View, type: Class<T>): T? = when {
        type.isInstance(view) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), type) }
        else -> null
    }

    @Test
    fun roleReportShowsTheLogoAndAMenuItemOpensItsPage() {
        BackendStandIn.addMenuItem("Support", "https://gabres.static-one.example/support", "webview")
        logIn()
        // The role report is what brings up the floating logo, so the test waits until it turns
        // VISIBLE in the decor view.
        sdk.sqSDKReportServerCode(activity, "s1", "r1", "Hero")
        idleUntil { find(activity.window.decorView, GlobalFloatView::class.java)?.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, find(activity.window.decorView, GlobalFloatView::class.java)!!.visibility)

        sdk.sqSDKOpenGameHelper(activity)
        // Robolectric only records the started intent, so the helper activity is built from it
        // here.
        val helper = Robolectric.buildActivity(GameHelperActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val list = find(helper.window.decorView, RecyclerView::class.java)!!
        list.measure(0, 0)
        // Without a layout pass the RecyclerView has no child views, and getChildAt(0) would be
        // null.
        list.layout(0, 0, 1000, 1000)
        list.getChildAt(0).performClick()
        val page = shadowOf(app).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        // The item's link opens behind the login page, with the reported role.
        val forward = Uri.parse(page.getStringExtra(WebViewActivity.KEY_URL)).getQueryParameter("forward")!!
        // The failure message is the forward value itself. It must start with the item's link and
        // a query string that includes the reported role "r1".
        assertTrue(forward, forward.startsWith("https://gabres.static-one.example/support?") && "roleId=r1" in forward)
    }
}
