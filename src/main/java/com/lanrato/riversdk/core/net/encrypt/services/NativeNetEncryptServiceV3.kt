/*
 * Carries out V3 request encryption and response decryption by delegating to SDKNativeMgr. The
 * interceptor calls needEncrypt, generateEncryptKey and decryptV3 directly. encryptData,
 * encryptAesKey and extraHeaders override hooks of NetEncryptServiceV3. Encryption needs both a
 * URL and method that NetEncryptManagerV3 accepts and an SDK security level of "2".
 */
package com.lanrato.riversdk.core.net.encrypt.services

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.net.encrypt.EncryptedResult
import com.lanrato.riversdk.core.net.encrypt.NetEncryptManagerV3
import com.lanrato.riversdk.core.security.SDKNativeMgr
import com.lanrato.riversdk.data.annotation.RiverLogger
import com.lanrato.riversdk.`r1$a`.z

/**
 * 采用 so 实现方式的网络加密方式
 */
class NativeNetEncryptServiceV3 : NetEncryptServiceV3() {

    companion object {
        const val TAG = "NativeNetEncryptServiceV3"
        const val NATIVE_ENCRYPT_HEADER_KEY = "X-Encrypt-Native"
    }

    @RiverLogger
    override fun encryptV3(url: String, host: String, path: String, httpMethod: String,
                           encryptKey: String, params: Map<String, String>): EncryptedResult? {
        // Behaves exactly as the parent's encryptV3; this override adds only the RiverLogger
        // annotation.
        return super.encryptV3(url, host, path, httpMethod, encryptKey, params)
    }

    @RiverLogger
    override fun decryptV3(url: String, host: String, path: String, httpMethod: String,
                           encryptKey: String, body: String): String {
        if (z.b(encryptKey)) {
            return body
        }
        // A "failed" body, matched ignoring case, is passed back untouched and not decrypted.
        if ("failed".equals(body, true)) {
            return body
        }

        LogHelper.i(TAG, "decryptV3 encryptParams:$body")
        // so decrypt the body
        return SDKNativeMgr.netDecryptV3Data(url, body, encryptKey)
    }

    override fun needEncrypt(url: String, httpMethod: String): Boolean {
        val context = RiverSDKApplicationProxy.getContext()
        val securityLevel = SDKInformation.getInstance().getRiverSDKSettings(context).securityLevel
        // Both conditions must hold. For example, a URL that the manager marks for encryption with
        // a security level of "1" gives false, and the request is sent in plain form.
        return NetEncryptManagerV3.needEncrypt(url, httpMethod) && "2" == securityLevel
    }

    override fun generateEncryptKey(url: String, httpMethod: String): String? {
        return SDKNativeMgr.genNetEncryptV3AESKey(url)
    }

    override fun encryptData(url: String, paramsEncode: String, encryptKey: String): String {
        return SDKNativeMgr.netEncryptV3Data(url, paramsEncode, encryptKey)
    }

    override fun encryptAesKey(url: String, encryptContent: String): String {
        val context = RiverSDKApplicationProxy.getContext()
        // Without an application context the encrypted key is the empty string. The same holds
        // when the native call returns null.
        return if (context == null) {
            ""
        } else SDKNativeMgr.encryptNetV3AESKey(context, encryptContent) ?: ""
    }

    override fun extraHeaders(url: String, httpMethod: String, encryptAesKey: String): MutableMap<String, String> {
        // The marker header is added to the map the parent builds, so the parent's headers are
        // kept alongside it.
        return super.extraHeaders(url, httpMethod, encryptAesKey)!!.apply {
            put(NATIVE_ENCRYPT_HEADER_KEY, "1")
        }
    }
}
