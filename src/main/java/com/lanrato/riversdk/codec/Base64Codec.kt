package com.lanrato.riversdk.codec

import android.util.Base64

/**
 * Base64 without line breaks.
 */
object Base64Codec {

    @JvmStatic
    fun encode(data: ByteArray): String = Base64.encodeToString(data, Base64.NO_WRAP)

    @JvmStatic
    fun decode(data: String): ByteArray = Base64.decode(data, Base64.NO_WRAP)
}
