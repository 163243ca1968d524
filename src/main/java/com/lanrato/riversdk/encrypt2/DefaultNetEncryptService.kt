/*
 * Gives an encryption service do-nothing defaults for each network encryption hook, so a subclass
 * overrides only the steps it needs and inherits null results for the rest.
 */
package com.lanrato.riversdk.encrypt2

import com.lanrato.riversdk.security.EncryptedResult

abstract class DefaultNetEncryptService: EncryptService {
    open fun encrypt(url : String, host : String, path : String, httpMethod: String, encryptKey : String, params : Map<String,String>) : EncryptedResult? {
        return null
    }

    open fun decrypt(url : String, host : String, path : String, httpMethod: String, encryptKey: String, body: String) : String? {
        return null
    }

    open fun getEncryptKey(url: String, httpMethod: String): String? {
        return null
    }

    open fun getHeaders(url: String, httpMethod: String, encryptAesKey: String): Map<String, String>? {
        return null
    }

    open fun getKeySign(url: String, httpMethod: String, encryptKey: String): String? {
        return null
    }

    /**
     * False by default, so a subclass that keeps this never reports any URL and method as needing
     * encryption.
     */
    open fun needsEncrypt(url: String, httpMethod: String): Boolean {
        return false
    }
}
