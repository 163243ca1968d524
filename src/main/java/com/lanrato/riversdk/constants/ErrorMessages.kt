package com.lanrato.riversdk.constants

/**
 * Error texts by error code, shared by the SDK modules.
 */
object ErrorMessages {
    @JvmStatic
    val messages: MutableMap<Int, String> = HashMap()
}
