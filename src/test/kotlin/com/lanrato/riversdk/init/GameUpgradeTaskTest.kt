/*
 * Checks that the openSDKUpdate cloud setting leads to an update dialog on the following SDK
 * start. The local backend serves that setting under the demo secret, and the test calls sqSDKInit
 * twice. The first start stores the setting in the cloud settings preferences, and the second
 * reads it and shows the dialog. waitFor pumps the main looper until its condition holds or 15
 * seconds pass.
 */
package com.lanrato.riversdk.init

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.os.Looper
import com.lanrato.riversdk.backend.BackendStandIn
import com.lanrato.riversdk.backend.GameSetup
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.global.GlobalSDKApi
import com.lanrato.riversdk.hostdr.HostDRManager
import com.lanrato.riversdk.hosts.HostManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class GameUpgradeTaskTest {

    @After
    fun resetHostManager() {
        GameSetup.resetHostManager()
    }

    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun cloudSettingOpenSDKUpdateShowsTheUpdateDialogAtTheNextStart() {
        // Resets before initialising, as the teardown does afterwards, so the host state is the
        // same whatever ran before.
        GameSetup.resetHostManager()
        HostDRManager.getInstance().init(HostManager(), "static-one", "example")
        GameSetup.installManifest(secretKey = "demo-secret")
        BackendStandIn.start()
        // Set to the same value as the secret key in the manifest installed just above.
        BackendStandIn.cloudSecretKey = "demo-secret"
        BackendStandIn.cloudSettings = mapOf("openSDKUpdate" to "1")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val sdk = GlobalSDKApi().apply { onCreate(activity) }
        val noCallback = object : SDKCallback() {
            override fun onResult(code: Int, params: Map<String, String>?) {}
        }
        val stored = activity.getSharedPreferences("RIVERSDK_CLOUD_SETTINGS_SP_FILE", Context.MODE_PRIVATE)

        // The first start fetches the settings; the update check of a start reads the settings stored before it.
        sdk.sqSDKInit(activity, noCallback)
        // Waits on the stored preference rather than on the callback, because the second start
        // must find the setting already saved.
        waitFor { stored.getString("RIVERSDK_OPEN_SDK_UPDATE", "") == "1" }
        sdk.sqSDKInit(activity, noCallback)
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }

        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("New version available", shadowOf(dialog).title)
        assertEquals("A new version of the game is available. Please update to keep playing.", shadowOf(dialog).message)
        assertEquals("Update", dialog.getButton(AlertDialog.BUTTON_POSITIVE).text)
    }
}
