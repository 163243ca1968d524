/*
 * Checks that sharing with SocialType.SYSTEM_TYPE opens the Android chooser wrapping an
 * ACTION_SEND intent and reports result code 1 to the callback. The test registers one activity
 * that takes images, calls ShareManager directly, and then reads the next started activity from
 * Robolectric's shadow.
 */
package com.lanrato.riversdk.share2

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.share.ShareAwardInfo
import com.lanrato.riversdk.core.share.SocialType
import com.lanrato.riversdk.share.ShareManager
import com.lanrato.riversdk.share3.SocialShareConfig
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SystemSimpleShareTest {

    @Test
    fun systemShareOpensChooserAndReportsSuccess() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // One installed app takes shared images.
        val receiver = ComponentName("com.example.gallery", "com.example.gallery.ShareActivity")
        val packageManager = shadowOf(activity.packageManager)
        // Gives the image ACTION_SEND intent a matching installed activity in Robolectric's
        // package manager.
        packageManager.addActivityIfNotPresent(receiver)
        packageManager.addIntentFilterForActivity(
            receiver,
            IntentFilter(Intent.ACTION_SEND).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataType("image/*")
            }
        )
        // Stays -1 if the callback never runs.
        var resultCode = -1

        // The call GlobalSDKApi.sqSDKShareToSocialAPP makes.
        ShareManager.getInstance().share(
            activity,
            SocialShareConfig(),
            ShareAwardInfo("s1", "r1", "role", "a1"),
            SocialType.SYSTEM_TYPE,
            Uri.parse("content://com.example/share.jpg"),
            object : SDKCallback() {
                override fun onResult(code: Int, params: Map<String, String>?) {
                    resultCode = code
                }
            }
        )

        // Only the first started activity is read, and it is expected to be the chooser.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, started.action)
        // The chooser carries the actual share intent in EXTRA_INTENT.
        val shared = started.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, shared.action)
        assertEquals(1, resultCode)
    }
}
