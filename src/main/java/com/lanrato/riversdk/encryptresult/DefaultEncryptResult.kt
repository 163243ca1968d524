package com.lanrato.riversdk.encryptresult

/**
 * Outcome of encrypting request params: whether they were encrypted, the params to send and
 * the headers to add.
 */
interface DefaultEncryptResult {
    val isEncrypted: Boolean
    val paramsMap: Map<String, String>
    val headers: Map<String, String>?
}
