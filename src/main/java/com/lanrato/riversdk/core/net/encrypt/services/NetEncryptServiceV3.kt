/*
 * Encrypts outgoing request parameters and decrypts response bodies for the version-3 scheme. For
 * each request, generateEncryptKey supplies an AES key, and generateEncryptSign records that key
 * in NetEncryptManagerV3 under its signature. encrypt or encryptV3 then URL-encode the params into
 * one string, AES-encrypt and Base64 it as encData, and RSA-encrypt the key for the X-Encrypt-Key
 * header. They merge encData into fresh base fields, and any failing step falls back to the
 * original params. decryptV3 undoes the AES step on a response body with the same key and returns
 * the body unchanged on failure.
 */
package com.lanrato.riversdk.core.net.encrypt.services

import android.text.TextUtils
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.net.encrypt.EncryptedResult
import com.lanrato.riversdk.core.net.encrypt.NetEncryptManagerV3
import com.lanrato.riversdk.core.net.encrypt.utils.NetEncryptUtils
import com.lanrato.riversdk.data.annotation.RiverLogger
import com.lanrato.riversdk.`r1$S`.d
import com.lanrato.riversdk.`r1$T`.c
import com.lanrato.riversdk.`r1$a`.g
import com.lanrato.riversdk.`r1$a`.z
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

open class NetEncryptServiceV3() : BaseEncryptService() {

    companion object {
        const val ENCRYPT_HEAD_KEY = "X-Encrypt-Key"
        const val ENCRYPT_HEAD_VERSION = "X-Encrypt-Version"
        const val TAG: String = "NetEncryptServiceV3"
    }

    /**
     * Uses the same needEncrypt check as encrypt, so key creation and parameter encryption agree
     * on which requests are protected.
     */
    override fun generateEncryptKey(url: String, httpMethod: String): String? {
        //根据加密等级去判断是否需要加密
        if (!needEncrypt(url, httpMethod)) {
            return ""
        }
        return NetEncryptUtils.generateAesKey(g.c())
    }

    /**
     * The signature is derived from url, g.c() and the key concatenated, and NetEncryptManagerV3
     * stores the key under that signature as the lookup entry.
     */
    override fun generateEncryptSign(
        url: String,
        httpMethod: String,
        encryptKey: String
    ): String? {
        //根据加密等级及关键字，判断是否需要加密
        if (!needEncrypt(url, httpMethod)) {
            return ""
        }
        val encryptSign: String = d.a(url + g.c() + encryptKey)
        NetEncryptManagerV3.addAesKey(encryptSign, encryptKey)
        return encryptSign
    }

    override fun encrypt(
        url: String,
        host: String,
        path: String,
        httpMethod: String,
        encryptKey: String,
        params: Map<String, String>
    ): Map<String, Map<String, String>> {
        // key_params is always present, but key_headers is added only when every step succeeds, so
        // a missing header entry means the params went out unencrypted.
        val result: MutableMap<String, Map<String, String>> = HashMap()
        //根据加密等级及关键字，判断是否需要加密
        if (params.isEmpty() || !needEncrypt(url, httpMethod)) {
            result["key_params"] = params
            return result
        }
        val paramsNew = HashMap(params)
        // After success, baseParams replaces the original fields entirely: the request carries
        // only the base fields plus encData, never the caller's original keys.
        val baseParams = newBaseParams
        val encParams = getParamsEncode(paramsNew)
        val encData: String = encryptData(url, encParams, encryptKey)
        // A blank result means encryptData caught an exception and already reported it.
        if (TextUtils.isEmpty(encData)) {
            result["key_params"] = params
            return result
        }
        // If the key cannot be RSA-encrypted, the body is left unencrypted too, so a request never
        // carries encData without its key header.
        val encAesKey: String = encryptAesKey(url, encryptKey)
        if (encAesKey.isEmpty()) {
            result["key_params"] = params
            return result
        }
        val headers = extraHeaders(url, httpMethod, encAesKey)
        baseParams["encData"] = encData
        result["key_params"] = baseParams
        // The `!!` holds because extraHeaders in this class always returns a map.
        result["key_headers"] = headers!!
        return result
    }

    @RiverLogger
    override fun encryptV3(
        url: String,
        host: String,
        path: String,
        httpMethod: String,
        encryptKey: String,
        params: Map<String, String>
    ): EncryptedResult? {
        //如果成功返回加密数据结果，如果失败，返回原数据

        val encryptedResult = EncryptedResult(params = HashMap(params))
        //非空判断
        if (params.isEmpty()) {
            return encryptedResult
        }
        if (z.b(encryptKey)) {
            return encryptedResult
        }
        val paramsNew = HashMap(params)

        val baseParams = newBaseParams

        val encParams = getParamsEncode(paramsNew)

        val encData: String = encryptData(url, encParams, encryptKey)
        if (TextUtils.isEmpty(encData)) {
            return encryptedResult
        }
        val encAesKey: String = encryptAesKey(url, encryptKey)
        if (encAesKey.isEmpty()) {
            return encryptedResult
        }

        val headers = extraHeaders(url, httpMethod, encAesKey)
        baseParams["encData"] = encData


        // This is the only return that sets encrypted to true, with the base fields plus encData
        // as params and the two version-3 headers.
        return EncryptedResult(encrypted = true, params = baseParams, headers = headers)

    }

    /**
     * url and httpMethod are ignored. The version header is fixed at 3.0, and the key header
     * carries the Base64 RSA-encrypted AES key.
     */
    override fun extraHeaders(url: String, httpMethod: String, encryptAesKey: String): MutableMap<String, String>? {
        val headers: MutableMap<String, String> = HashMap(4)
        headers[ENCRYPT_HEAD_VERSION] = "3.0"
        headers[ENCRYPT_HEAD_KEY] = encryptAesKey
        return headers
    }


    /**
     * AES-encrypts the UTF-8 bytes of the encoded query with encryptKey and a fixed third
     * argument, then Base64-encodes the result. decryptV3 passes the same constant, so the two
     * must change together. On an exception it reports type aes and returns an empty string.
     */
    open fun encryptData(url: String, paramsEncode: String, encryptKey: String): String {
        try {
            val sign: ByteArray = paramsEncode.toByteArray(StandardCharsets.UTF_8)
            return String(NetEncryptUtils.base64Encode(NetEncryptUtils.encryptAES(sign, encryptKey, "1234567890123456")), StandardCharsets.UTF_8)
        } catch (e: Exception) {
            e.printStackTrace()
            RiverDataMonitor.getInstance().trackNetEncryptFailed("aes", url, paramsEncode, encryptKey, e.message ?: "")
        }
        return ""
    }

    /**
     * Kotlin's toByteArray defaults to UTF-8. An empty key yields an empty result, and so does any
     * exception, which is reported as type rsa along with the RSA secret in use.
     */
    open fun encryptAesKey(url: String, encryptContent: String): String {
        try {
            if (encryptContent.isEmpty()) {
                return ""
            }
            val encrypt: ByteArray = encryptContent.toByteArray()
            return String(NetEncryptUtils.base64Encode(NetEncryptUtils.encryptRSA(encrypt, NetEncryptManagerV3.getRSASecret())), StandardCharsets.UTF_8)
        } catch (e: Exception) {
            e.printStackTrace()
            RiverDataMonitor.getInstance().trackNetEncryptFailed("rsa", url, encryptContent, NetEncryptManagerV3.getRSASecret(), e.message ?: "")
        }
        return ""
    }

    override fun encrypt(
        url: String?,
        host: String?,
        path: String?,
        httpMethod: String?,
        params: MutableMap<String, String>?
    ): MutableMap<String, String>? {
        return null
    }

    @RiverLogger
    override fun decryptV3(
        url: String,
        host: String,
        path: String,
        httpMethod: String,
        encryptKey: String,
        body: String
    ): String {
        // Base64-decodes the body, AES-decrypts it with encryptKey and the same constant as
        // encryptData, and reads the result as UTF-8. If z.b rejects the key or any step throws,
        // the body is returned exactly as received.
        try {
            if (z.b(encryptKey)) {
                return body
            }
            LogHelper.i(TAG, "decryptV3 encryptParams:$body")
            val decrypt: ByteArray =
                NetEncryptUtils.decryptAES(
                    NetEncryptUtils.base64Decode(
                        body.toByteArray(StandardCharsets.UTF_8)
                    ), encryptKey, "1234567890123456"
                )
            val content: String = String(decrypt, StandardCharsets.UTF_8)
            return content

        } catch (e: Exception) {
            RiverDataMonitor.getInstance().trackNetDecryptFailed("aes", url, body, encryptKey, e.message ?: "")
            LogHelper.e(TAG, "decryptV3 error:" + e.message)
        }
        return body
    }

    /**
     * Builds key=value pairs joined by &, URL-encoding only the values in UTF-8 and following the
     * map's iteration order, which for a HashMap is not insertion order. For example, {a: "x y"}
     * gives a=x+y.
     */
    protected fun getParamsEncode(params: Map<String, String>): String {
        val keys: Iterator<String> = params.keys.iterator()
        val sbOld = StringBuilder()
        while (keys.hasNext()) {
            val keyStr = keys.next()
            val value = params[keyStr]
            sbOld.append(keyStr).append("=")
            if (value != null) {
                try {
                    sbOld.append(
                        URLEncoder.encode(
                            value,
                            "UTF-8"
                        )
                    )
                } catch (e: UnsupportedEncodingException) {
                    // UTF-8 is a required charset on Java platforms, so this raw-value fallback is
                    // not expected to run.
                    sbOld.append(value)
                }
            } else {
                sbOld.append("")
            }
            sbOld.append("&")
        }
        // Removes the trailing &. Both callers return early on empty params, so the builder is
        // never empty here.
        sbOld.deleteCharAt(sbOld.length - 1)
        return sbOld.toString()
    }

    /**
     * Builds a new map on every read, so each request can add encData to its own copy. devicePlate
     * is fixed, and the other values come from SDKInformation and c.b().a().
     */
    protected val newBaseParams: MutableMap<String, String>
        /**
         * 构建新的基础字段
         */
        get() {
            val paramsNewMap: MutableMap<String, String> = HashMap()
            paramsNewMap["gameId"] =
                SDKInformation.getInstance().z().getStringData("PRODUCTID")
            paramsNewMap["ptCode"] = SDKInformation.getInstance().z().getStringData("PTCODE")
            paramsNewMap["apps"] = c.b().a()
            paramsNewMap["devicePlate"] = "android"
            paramsNewMap["packageName"] = SDKInformation.getInstance().s()
            paramsNewMap["sdkVersion"] = SDKInformation.getInstance().A()
            paramsNewMap["sdkVersionName"] = SDKInformation.getInstance().B()
            paramsNewMap["gpid"] = SDKInformation.getInstance().k()
            paramsNewMap["androidid"] = SDKInformation.getInstance().g()
            paramsNewMap["ueAndroidId"] = SDKInformation.getInstance().D()
            return paramsNewMap
        }

    /**
     * Both conditions must hold: NetEncryptManagerV3 must select this URL and method, and the SDK
     * settings' securityLevel must equal the string "1". Any other level disables encryption.
     */
    override fun needEncrypt(url: String, httpMethod: String): Boolean {
        val securityLevel: String =
            SDKInformation.getInstance().getRiverSDKSettings(RiverSDKApplicationProxy.getContext()).securityLevel
        return NetEncryptManagerV3.needEncrypt(url, httpMethod) && "1" == securityLevel
    }
}
