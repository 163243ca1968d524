/*
 * Checks that WebViewUtil.openWebView starts WebViewActivity from the given activity, with the URL
 * in the KEY_URL extra, by reading the intent the Robolectric shadow recorded.
 */
package com.lanrato.riversdk.core.webveiew.utils

import android.app.Activity
import com.lanrato.riversdk.core.webveiew.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewUtilTest {

    @Test
    fun openWebViewStartsWebViewActivityWithUrl() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        WebViewUtil.openWebView(activity, "https://example.com/faq")

        // Nothing is launched; the shadow only records the intent.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, intent.component?.className)
        assertEquals("https://example.com/faq", intent.getStringExtra(WebViewActivity.KEY_URL))
    }
}
