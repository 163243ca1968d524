package com.lanrato.riversdk.encrypt2

/**
 * Request-side steps of payload encryption.
 */
interface EncryptService {

    /** Params to send when a request has none. */
    fun emptyParams(url: String?, host: String?, path: String?, httpMethod: String?, params: Map<String, String>?): Map<String, String>?

    /** A sign that identifies [encryptKey]; the key is cached under it for the decrypt side. */
    fun getSignKey(url: String, httpMethod: String, encryptKey: String): String?

    /** The params to send under "key_params" and, when encrypted, the headers under "key_headers". */
    fun encryptParams(url: String, host: String, path: String, httpMethod: String, encryptKey: String, params: Map<String, String>): Map<String, Map<String, String>>
}
