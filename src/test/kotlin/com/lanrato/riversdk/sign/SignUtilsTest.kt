/*
 * Pins SignUtils.sign to one fixed digest for a fixed concatenation of game id, game code,
 * timestamp and secret.
 */
package com.lanrato.riversdk.sign

import org.junit.Assert.assertEquals
import org.junit.Test

class SignUtilsTest {

    @Test
    fun signIsLowercaseHexMd5OfGameIdGameCodeTimestampSecret() {
        val input = "1001" + "demo" + "1700000000" + "secret"
        assertEquals("b1f1166c0868810adc2d1701d599486a", SignUtils.sign(input))
    }
}
