package com.lanrato.riversdk.codec

import android.util.Base64

/** Base64 in the standard alphabet, encoded without line breaks. */
object Base64Codec {

    @JvmStatic
    fun encode(data: ByteArray): String = Base64.encodeToString(data, Base64.NO_WRAP)

    /** Throws IllegalArgumentException when the text is not Base64. */
    @JvmStatic
    fun decode(text: String): ByteArray = Base64.decode(text, Base64.DEFAULT)
}
