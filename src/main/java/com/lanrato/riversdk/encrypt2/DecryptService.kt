package com.lanrato.riversdk.encrypt2

/**
 * Response-side step of payload encryption.
 */
interface DecryptService {

    /** The plain body; [keySign] names the key the request was encrypted with. */
    fun decrypt(url: String, host: String?, path: String?, httpMethod: String?, keySign: String?, body: String?): String?
}
