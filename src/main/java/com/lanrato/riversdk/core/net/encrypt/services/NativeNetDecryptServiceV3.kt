/*
 * Decrypts a response body through SDKNativeMgr, using the AES key that NetEncryptManagerV3 looks
 * up from keySign. Only decryptBody is overridden, so the empty-body and needEncrypt checks in the
 * inherited decrypt still run first and still catch its exceptions.
 */
package com.lanrato.riversdk.core.net.encrypt.services

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.net.encrypt.NetEncryptManagerV3
import com.lanrato.riversdk.core.security.SDKNativeMgr
import com.lanrato.riversdk.`r1$a`.z

/**
 * 网络 v3 解密服务
 */
open class NativeNetDecryptServiceV3 : NetDecryptServiceV3() {

    companion object {
        const val TAG = "NaNetDecryptServiceV3"
    }

    /**
     * 解密 body
     */
    override fun decryptBody(url: String, body: String?, keySign: String?): String? {
        if (z.b(keySign)) {
            return body
        }

        // 根据 keySign 获取 AES 密钥
        val aesKey = NetEncryptManagerV3.getAesKey(keySign)
        if (z.b(body)) {
            return body
        }
        if (z.b(aesKey)) {
            return body
        }
        // A body equal to "failed", in any letter case, is returned as is and not decrypted.
        if ("failed".equals(body, true)) {
            return body
        }

        LogHelper.i(TAG, "decryptBody encryptParams:$body")
        // so decrypt the body
        return SDKNativeMgr.netDecryptV3Data(url, body!!, aesKey!!)
    }
}
