/*
 * Checks how the error message parser rewrites purchase failure messages for each store. fail sets
 * the store in the game config, wraps a game callback, calls the wrapper with the given params and
 * idles the looper. It returns the msg the game got and the first non-blank text in the latest
 * dialog. For known codes the tests expect the bracketed store-and-code prefix kept and the rest
 * replaced by a localized string. For other stores they expect the message unchanged.
 */
package com.lanrato.riversdk.locale

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.model.SDKInformation
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A failed purchase gets the tip of the store it went through (Google Play's: GlobalSDKApiPurchaseTest). */
@RunWith(RobolectricTestRunner::class)
class ErrorMessageParserTest {
    /**
     * Built at construction, and JUnit makes a new test instance for each test, so every test gets
     * a new activity.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @After
    fun resetStore() {
        // Empties the store value, so the next test starts with no store set.
        SDKInformation.getInstance().gameConfig.putStringData("RiverSDK.Store", "")
    }

    /**
     * Looks the string up by its resource name at run time, so the expected tip is whatever the
     * resources hold.
     */
    private fun string(name: String) = activity.getString(activity.resources.getIdentifier(name, "string", activity.packageName))

    /** Fails a purchase through the wrapped callback of a game on [store]; gives the msg the game got and the tip shown. */
    private fun fail(store: String, params: Map<String, String>): Pair<String?, String> {
        SDKInformation.getInstance().gameConfig.putStringData("RiverSDK.Store", store)
        var answered: String? = null
        val game = object : SDKCallback() {
            override fun onResult(code: Int, params: Map<String, String>?) {
                answered = params?.get("msg")
            }
        }
        // A HashMap copy is passed, so the wrapper receives a mutable map.
        ErrorMessageParser.wrapCallback(activity, null, -1, game).onResult(0, HashMap(params))
        shadowOf(Looper.getMainLooper()).idle()
        fun texts(v: View): List<String> = when (v) {
            is TextView -> listOf(v.text.toString())
            is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            else -> emptyList()
        }
        // first throws if the dialog has no non-blank text, which fails the test.
        return answered to texts(ShadowDialog.getLatestDialog().window!!.decorView).first { it.isNotBlank() }
    }

    @Test
    fun huaweiOrderCodeGetsItsTip() {
        val tip = "[HUAWEI][60051]" + string("r1_gp_item_already_owned")
        assertEquals(tip to tip, fail("HUAWEI", mapOf("msg" to "[HUAWEI][60051]product owned")))
    }

    @Test
    fun samsungCodeGetsItsTip() {
        val tip = "[SAMSUNG][1]" + string("r1_gp_user_canceled")
        assertEquals(tip to tip, fail("SAMSUNG", mapOf("msg" to "[SAMSUNG][1]payment canceled")))
    }

    @Test
    fun dmmErrorTextGetsItsTip() {
        val tip = "[DMM][2]" + string("r1_gp_user_canceled")
        assertEquals(tip to tip, fail("DMM", mapOf("msg" to "[DMM][2]cancel", "errorMsg" to "User canceled.")))
        // Without an error text the store's coded message stays.
        assertEquals("[DMM][2]cancel" to "[DMM][2]cancel", fail("DMM", mapOf("msg" to "[DMM][2]cancel")))
    }

    @Test
    fun otherStoreKeepsTheStoreMessage() {
        val raw = "[ONESTORE][3]Billing unavailable"
        assertEquals(raw to raw, fail("ONESTORE", mapOf("msg" to raw)))
    }
}
