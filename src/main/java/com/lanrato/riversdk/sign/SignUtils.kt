package com.lanrato.riversdk.sign

import java.security.MessageDigest

/** Request signatures: the lowercase hex MD5 of the UTF-8 input. */
object SignUtils {

    /** A null input signs as "". */
    @JvmStatic
    fun sign(input: String?): String {
        val bytes = MessageDigest.getInstance("MD5").digest((input ?: "").toByteArray(Charsets.UTF_8))
        return bytes.joinToString("") { "%02x".format(it) }
    }
}
