/*
 * Checks ResourceUtils name lookups against the test app's resources. A known string resolves to
 * both an id and its text, and a known colour resolves to its ARGB value. Unknown names give id 0
 * and an empty string instead of throwing.
 */
package com.lanrato.riversdk.common.utils

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ResourceUtilsTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun getStringFindsStringByName() {
        assertNotEquals(0, ResourceUtils.getStringId(context, "g1_network_error_notice"))
        assertEquals(
            "Network error. Please check your connection and try again.",
            ResourceUtils.getString(context, "g1_network_error_notice")
        )
    }

    @Test
    fun getColorFindsColourByName() {
        // 0xFF2E7D32 exceeds Int.MAX_VALUE and so is a Long literal; toInt gives the negative
        // signed ARGB int that getColor returns.
        assertEquals(0xFF2E7D32.toInt(), ResourceUtils.getColor(context, "g1_sdk_theme_color"))
    }

    @Test
    fun unknownNameGivesZeroIdAndEmptyString() {
        assertEquals(0, ResourceUtils.getLayoutId(context, "g1_no_such_layout"))
        assertEquals("", ResourceUtils.getString(context, "g1_no_such_string"))
    }
}
