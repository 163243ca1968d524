/*
 * Sends HTTPS request encryption through the native SDK. It overrides the key,
 * parameter-encryption, key-wrapping and header hooks of NetEncryptV3Service, while encrypt itself
 * only logs and delegates to the parent. needsEncrypt also requires SDK security level "2".
 * decrypt uses the same native V3 call as NativeNetDecryptService but receives the key directly
 * rather than looking it up by keySign.
 */
package com.lanrato.riversdk.encrypt2

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.annotation.PublicApi
import com.lanrato.riversdk.nativeenc.NativeSdkManager
import com.lanrato.riversdk.utils.StringUtils
import com.lanrato.riversdk.security.EncryptedResult
import com.lanrato.riversdk.security.EncryptionManager

class NativeNetEncryptService : NetEncryptV3Service() {

    companion object {
        const val TAG5 = "NativeNetEncryptServiceV3"
        const val ENCRYPT_HEADER = "X-Encrypt-Native"
    }

    /**
     * 获取Https加密时使用的秘钥
     */
    override fun getEncryptKey(url: String, httpMethod: String): String? {
        // The native layer produces the AES key from the URL alone; httpMethod is not used.
        return NativeSdkManager.generateAesKey(url)
    }

    /**
     * 对Https请求加密
     */
    @PublicApi
    override fun encrypt(url : String, host : String, path : String, httpMethod: String, encryptKey : String, params : Map<String,String>) : EncryptedResult? {
        LogHelper.d(TAG5,"encryptV3 url=$url host=$host path=$path httpMethod=$httpMethod params=$params")
        return super.encrypt(url, host, path, httpMethod, encryptKey, params)
    }

    /**
     * 对aes秘钥进行非对称加密
     */
    override fun encryptRsa(url: String, encryptContent: String): String {
        val context = RiverSDKApplicationProxy.getContext()
        // Without an application context the key is not wrapped and an empty string is returned,
        // which also happens when the native call yields null.
        var rsaEncrypted = ""
        if (context != null) {
            rsaEncrypted = NativeSdkManager.encryptAesKey(context,encryptContent) ?: ""
        }
        return rsaEncrypted
    }

    /**
     * 对Https返回参数解密
     */
    @PublicApi
    override fun decrypt(url : String, host : String, path : String, httpMethod: String, encryptKey: String, body: String) : String {
        LogHelper.d(TAG5,"decryptV3 url=$url host=$host path=$path httpMethod=$httpMethod body=$body")
        // An empty key, or a body of "failed" in any case, is returned as is; otherwise the native
        // V3 decrypt runs with the given key.
        if (StringUtils.isEmpty(encryptKey)) {
            return body
        }
        if ("failed".equals(body, true)) {
            return body
        }
        LogHelper.i(TAG5, "decryptV3 encryptParams:$body")
        return NativeSdkManager.decryptNetV3(url, body, encryptKey)
    }


    /**
     * 判断url是否需要加密
     */
    override fun needsEncrypt(url: String, httpMethod: String): Boolean {
        val context = RiverSDKApplicationProxy.getContext()
        val securityLevel =
            SDKInformation.getInstance().getRiverSDKSettings(context).securityLevel
        // Both must hold: EncryptionManager must accept the URL and method, and the settings must
        // carry security level "2"; any other level, such as "1", turns encryption off.
        return EncryptionManager.shouldEncrypt(url,httpMethod) && "2" == securityLevel
    }

    /**
     * 加密https参数
     */
    override fun encryptParams(url: String, paramsEncode: String, encryptKey: String): String {
        // Encrypts the already encoded parameter string natively with the given key.
        return NativeSdkManager.encryptNetV3(url, paramsEncode, encryptKey)
    }

    override fun getHeaders(url: String, httpMethod: String, encryptAesKey: String): MutableMap<String, String> {
        // This relies on the parent returning a non-null, mutable map; a null result throws at the
        // !!.
        val headers = super.getHeaders(url, httpMethod, encryptAesKey)!!
        headers[ENCRYPT_HEADER] = "1"
        return headers
    }
}
