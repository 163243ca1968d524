package com.lanrato.riversdk.global

import android.app.Activity
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.webveiew.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The local FAQ opens the game's asset page; the page lies among the tests' assets only. */
@RunWith(RobolectricTestRunner::class)
class GlobalSDKApiLocalFaqTest {

    @Test
    fun localFaqOpensTheGamesAssetPageOnlyWhenShipped() {
        val app = RuntimeEnvironment.getApplication()
        RiverSDKApplicationProxy.init(app)
        SDKInformation.getInstance().gameConfig.putStringData("GAMECODE", "demo")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        // No page for the player's language: the default-language page opens.
        GlobalSDKApi().sqSDKPresentLocalFAQView(activity, null)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals("file:///android_asset/faq/demo/en-US/index.html", intent.getStringExtra(WebViewActivity.KEY_URL))

        // A game that ships no FAQ page: nothing opens.
        SDKInformation.getInstance().gameConfig.putStringData("GAMECODE", "other")
        GlobalSDKApi().sqSDKPresentLocalFAQView(activity, null)
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
