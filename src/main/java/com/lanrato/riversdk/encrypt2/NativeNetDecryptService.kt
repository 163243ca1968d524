/*
 * Decrypts response bodies through the native layer. The parent's decrypt picks which bodies reach
 * decryptBody, and this override looks up the key by keySign and passes it to NativeSdkManager's
 * V3 call instead of doing the AES step in Kotlin.
 */
package com.lanrato.riversdk.encrypt2

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.utils.StringUtils
import com.lanrato.riversdk.nativeenc.NativeSdkManager
import com.lanrato.riversdk.security.EncryptionManager

/**
 * Description: 通过Native层解密网络返回数据
 */
open class NativeNetDecryptService : NetDecryptService() {

    companion object {
        const val TAG4 = "NaNetDecryptServiceV3"
    }

    override fun decryptBody(url: String, body: String?, keySign: String?): String? {
        if (StringUtils.isEmpty(keySign)) {
            return body
        }
        val encryptKey = EncryptionManager.popCache(keySign)
        // An empty body or a missing cached key means the body is returned unchanged, with no
        // native decryption attempted.
        if (StringUtils.isEmpty(body) || StringUtils.isEmpty(encryptKey)) {
            return body
        }
        if ("failed".equals(body, true)) {
            return body
        }
        LogHelper.i(TAG4, "decryptBody encryptParams:$body")
        return NativeSdkManager.decryptNetV3(url, body!!, encryptKey!!)
    }



}
