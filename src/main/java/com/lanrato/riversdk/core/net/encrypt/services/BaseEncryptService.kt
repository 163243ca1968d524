/*
 * Defines the hooks that an encryption service gives the interceptor, and each default leaves
 * encryption off: needEncrypt returns false, and the key, payload, sign and header methods return
 * null. Subclasses override the hooks they need. The interceptor calls needEncrypt,
 * generateEncryptKey, encryptV3 and decryptV3 in that order.
 */
package com.lanrato.riversdk.core.net.encrypt.services

import com.lanrato.riversdk.core.net.encrypt.EncryptedResult
import com.lanrato.riversdk.u.d

/**
 * 基础的加解密处理类
 */
abstract class BaseEncryptService : d {

    /**
     * 是否需要加密
     */
    open fun needEncrypt(url: String, httpMethod: String): Boolean {
        return false
    }

    /**
     * 生成加解密所需的 key
     */
    open fun generateEncryptKey(url: String, httpMethod: String): String? {
        // A null key makes the interceptor send the request unencrypted.
        return null
    }

    /**
     * 加密请求参数
     */
    open fun encryptV3(url: String, host: String, path: String, httpMethod: String,
                       encryptKey: String, params: Map<String, String>): EncryptedResult? {
        return null
    }

    /**
     * 解密返回报文
     */
    open fun decryptV3(url: String, host: String, path: String, httpMethod: String,
                       encryptKey: String, body: String): String? {
        return null
    }

    /**
     * 生成加解密加密的 sign
     */
    open fun generateEncryptSign(url: String, httpMethod: String, encryptKey: String): String? {
        return null
    }

    /**
     * 获取加密请求头
     */
    open fun extraHeaders(url: String, httpMethod: String, encryptAesKey: String): MutableMap<String, String>? {
        return null
    }
}
