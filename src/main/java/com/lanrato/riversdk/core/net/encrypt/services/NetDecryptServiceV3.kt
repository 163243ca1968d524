/*
 * Decrypts V3 response bodies in Java with AES. decrypt is the entry point: it returns empty
 * bodies, and bodies for URLs that NetEncryptManagerV3 says need no encryption, unchanged.
 * Otherwise it hands off to decryptBody, which subclasses can replace. When decryption cannot
 * proceed or throws, the body is returned as received.
 */
package com.lanrato.riversdk.core.net.encrypt.services

import android.text.TextUtils

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.net.encrypt.NetEncryptManagerV3
import com.lanrato.riversdk.core.net.encrypt.utils.NetEncryptUtils
import com.lanrato.riversdk.`r1$a`.z
import com.lanrato.riversdk.u.c

import java.nio.charset.Charset

/**
 * 网络 v3 解密服务
 */
open class NetDecryptServiceV3 : c {

    companion object {
        const val TAG = "NetDecryptServiceV3"
    }

    override fun decrypt(url: String, host: String?, path: String?, httpMethod: String?,
                         keySign: String?, body: String?): String? {
        if (TextUtils.isEmpty(body)) {
            return body
        }
        // 判断该接口是否需要加密
        if (!NetEncryptManagerV3.needEncrypt(url, httpMethod)) {
            return body
        }
        // Exceptions from an overriding decryptBody are caught here, and the original body is
        // returned.
        try {
            return decryptBody(url, body, keySign)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return body
    }

    /**
     * 解密 body
     */
    open fun decryptBody(url: String, body: String?, keySign: String?): String? {
        if (z.b(keySign)) {
            return body
        }
        // 根据 keySign 获取 AES 密钥
        val aesKey = NetEncryptManagerV3.getAesKey(keySign)
        try {
            if (z.b(body)) {
                return body
            }
            if (z.b(aesKey)) {
                return body
            }

            LogHelper.i(TAG, "decryptBody encryptParams:$body,keySign:$keySign")
            // java decrypt the body
            val enData = body?.toByteArray(Charset.forName("UTF-8"))
            val sourceByte = NetEncryptUtils.base64Decode(enData)
            // 解密
            val decryptedBytes = NetEncryptUtils.decryptAES(sourceByte, aesKey, "1234567890123456")
            return String(decryptedBytes, Charset.forName("UTF-8"))
        } catch (e: Exception) {
            // A failure is reported to the data monitor with the URL, body and key, then logged,
            // and the undecrypted body is returned.
            RiverDataMonitor.getInstance()
                .trackNetDecryptFailed("aes", url, body, aesKey, e.message ?: "")
            LogHelper.e(TAG, "decryptBody error:${e.message}")
            return body
        }
    }
}
