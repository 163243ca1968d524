/*
 * An immutable encryption result holding the encryption flag, the request params and optional
 * headers, all exposed through DefaultEncryptResult.
 */
package com.lanrato.riversdk.security

import com.lanrato.riversdk.encryptresult.DefaultEncryptResult

data class EncryptedResult constructor(
    val encrypted: Boolean = false,
    val params: Map<String, String>,
    override val headers: Map<String, String>? = null
) : DefaultEncryptResult {
    override val isEncrypted: Boolean get() = encrypted
    override val paramsMap: Map<String, String> get() = params
}
