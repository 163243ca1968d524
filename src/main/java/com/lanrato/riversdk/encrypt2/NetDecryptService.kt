/*
 * Decrypts AES-encrypted response bodies. decrypt filters out empty bodies and URLs that
 * EncryptionManager does not mark for encryption, then calls the overridable decryptBody.
 * decryptBody looks up the AES key stored under keySign, then base64-decodes and decrypts the
 * body. Any failure falls back to returning the original body.
 */
package com.lanrato.riversdk.encrypt2

import android.text.TextUtils
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.net.encrypt.utils.NetEncryptUtils
import com.lanrato.riversdk.utils.StringUtils
import com.lanrato.riversdk.security.EncryptionManager
import java.nio.charset.Charset

open class NetDecryptService : DecryptService {

    companion object {
        const val TAG = "NetDecryptServiceV3"
    }

    override fun decrypt(
        url: String,
        host: String?,
        path: String?,
        httpMethod: String?,
        keySign: String?,
        body: String?
    ): String? {
        if (TextUtils.isEmpty(body) || !EncryptionManager.shouldEncrypt(url, httpMethod)) {
            return body
        }
        // This try also guards subclass versions of decryptBody, such as the native one, which
        // have no error handling of their own.
        return try {
            decryptBody(url, body, keySign)
        }catch (e : Exception) {
            e.printStackTrace()
            body
        }
    }

    open fun decryptBody(url: String,body: String?, keySign: String?) : String? {
        if (StringUtils.isEmpty(keySign)) {
            return body
        }
        // From here, failures are reported to RiverDataMonitor with the URL, body and key, and the
        // undecrypted body is returned.
        val aesKey = EncryptionManager.popCache(keySign)
        try {
            if (StringUtils.isEmpty(body)) {
                return body
            }
            if (StringUtils.isEmpty(aesKey)) {
                return body
            }
            LogHelper.i(TAG, "decryptBody encryptParams:$body,keySign:$keySign")
            // The body's UTF-8 bytes are base64-decoded, then AES-decrypted with the cached key
            // and a fixed 16-character string, and read back as UTF-8.
            val resultBytes = NetEncryptUtils.decryptAES(
                NetEncryptUtils.base64Decode(body?.toByteArray(Charset.forName("UTF-8"))),
                aesKey,
                "1234567890123456"
            )
            return String(resultBytes, Charset.forName("UTF-8"))
        }catch (e : Exception) {
            RiverDataMonitor.getInstance().trackNetDecryptFailed("aes",url, body, aesKey, e.message ?: "")
            LogHelper.e(TAG, "decryptBody error:${e.message}")
        }
        return body
    }
}
