/*
 * Encrypts outgoing request parameters and decrypts response bodies for version 3 of the
 * encryption scheme. Business parameters are URL-encoded into a query string, AES-encrypted with a
 * per-request key and Base64-encoded into an "encData" field, which is added to a freshly built
 * set of SDK and device fields. The AES key itself is RSA-encrypted with EncryptionManager's key
 * and returned in the X-Encrypt-Key header, alongside version header "3.0". getEncryptKey produces
 * that per-request key; the same key is later passed to encrypt or encryptParams and to decrypt.
 * Whenever a step yields an empty result, the original parameters are returned unencrypted, and
 * decrypt returns the body unchanged on a missing key or any error.
 */
package com.lanrato.riversdk.encrypt2

import android.text.TextUtils
import com.lanrato.riversdk.annotation.PublicApi
import com.lanrato.riversdk.appdata.AppInfoProvider
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.net.encrypt.utils.NetEncryptUtils
import com.lanrato.riversdk.sign.SignUtils
import com.lanrato.riversdk.security.EncryptedResult
import com.lanrato.riversdk.security.EncryptionManager
import com.lanrato.riversdk.utils.StringUtils
import com.lanrato.riversdk.utils.TimeUtils
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.nio.charset.Charset

/**
 * Open so that subclasses can replace the AES step (encryptParams with three arguments) or the RSA
 * step (encryptRsa) while keeping the rest of the pipeline.
 */
open class NetEncryptV3Service : DefaultNetEncryptService() {

    /**
     * Does not call needsEncrypt itself, so an empty encryptKey (as getEncryptKey returns when
     * encryption is off) is what turns the request into a pass-through. Only full success sets the
     * flag to true and returns base fields plus encData, without the original keys, together with
     * the headers.
     */
    @PublicApi
    override fun encrypt(
        url: String,
        host: String,
        path: String,
        httpMethod: String,
        encryptKey: String,
        params: Map<String, String>
    ): EncryptedResult? {
        LogHelper.d(
            TAG,
            "encryptV3 url=${url} host=${host} path=${path} httpMethod=${httpMethod} params=${params}")
        // Besides skipping work, this guard keeps joinParams from ever seeing an empty map.
        if (params.isEmpty()) {
            return EncryptedResult(params = params)
        }

        if (StringUtils.isEmpty(encryptKey)) {
            return EncryptedResult(params = params)
        }

        val paramsCopy = HashMap(params)
        val baseParams = buildBaseParams()

        // 先AES加密业务请求参数
        val paramsEncode = joinParams(paramsCopy)
        val encData = encryptParams(url, paramsEncode, encryptKey)

        if (TextUtils.isEmpty(encData)) {
            // 如果 encData 为空则返回 EncryptedResult ，表示加密失败，不能继续[RSA加密]流程
            return EncryptedResult(params = params)
        }
        // The RSA input is the AES key string itself, not the data, so the server can recover the
        // key from the header.
        val encryptAesKey = encryptRsa(url, encryptKey)
        if (encryptAesKey.isEmpty()) {
            //如果 encryptAesKey 为空则返回 EncryptedResult，表示RSA加密失败
            return EncryptedResult(params = params)
        }

        val headers = getHeaders(url, httpMethod, encryptAesKey)

        baseParams["encData"] = encData

        return EncryptedResult(true, baseParams, headers)
    }

    /**
     * Reverses encryptParams: the body's UTF-8 bytes are Base64-decoded, then AES-decrypted with
     * encryptKey and the same fixed IV string, and finally read back as UTF-8.
     */
    @PublicApi
    override fun decrypt(
        url: String,
        host: String,
        path: String,
        httpMethod: String,
        encryptKey: String,
        body: String
    ): String {
        LogHelper.d(
            TAG,
            "decryptV3 url=${url} host=${host} path=${path} httpMethod=${httpMethod} body=${body}"
        )

        if (StringUtils.isEmpty(encryptKey)) {
            return body
        }

        try {
            LogHelper.i(TAG, "decryptV3 encryptParams:$body")
            return (NetEncryptUtils.decryptAES(
                NetEncryptUtils.base64Decode(
                    body.toByteArray(
                        Charset.forName(
                            "UTF-8"
                        )
                    )
                ), encryptKey, "1234567890123456"
            )
                .toString(
                    Charset.forName(
                        "UTF-8"
                    )
                ))
        } catch (e: Exception) {
            // After reporting, control falls through to return the original, undecrypted body.
            RiverDataMonitor.getInstance().trackNetDecryptFailed("aes", url, body, encryptKey, e.message ?: "")
            LogHelper.e(TAG, "decryptV3 error:${e.message}")
        }

        return body

    }

    /**
     * Returns null for every input.
     */
    override fun emptyParams(
        url: String?,
        host: String?,
        path: String?,
        httpMethod: String?,
        params: Map<String, String>?
    ): Map<String, String>? {
        return null
    }

    /**
     * Both conditions must hold. shouldEncrypt must be true and securityLevel must be exactly the
     * string "1", so a level of "2" or null gives false.
     */
    override fun needsEncrypt(url: String, httpMethod: String): Boolean {
        val settings = SDKInformation.getInstance().getRiverSDKSettings(RiverSDKApplicationProxy.getContext())
        val encryptLevel = settings.securityLevel
        // 接口需要加密且安全等级为1时才加密
        if (!EncryptionManager.shouldEncrypt(url, httpMethod)
                || "1" != encryptLevel
        ) return false
        return true
    }

    /**
     * Because the current time in milliseconds is part of the signed text, two calls with the same
     * url and key normally give different sign keys. Each one is cached against encryptKey. When
     * encryption is off, the result is "" and nothing is cached.
     */
    override fun getSignKey(url: String, httpMethod: String, encryptKey: String): String? {
        // 生成签名密钥，并缓存其对应的加密密钥
        val result = if (!needsEncrypt(url, httpMethod)) "" else {
            SignUtils.sign(url + TimeUtils.getSystemTimeMillis() + encryptKey).also {
                EncryptionManager.putCache(it, encryptKey)
            }
        }
        return result
    }

    /**
     * The returned map holds "key_params", which is always present, and "key_headers", which is
     * present only on success. For example, on an AES failure the result is {key_params=original
     * params}. Unlike encrypt, this path checks needsEncrypt first.
     */
    override fun encryptParams(
        url: String,
        host: String,
        path: String,
        httpMethod: String,
        encryptKey: String,
        params: Map<String, String>
    ): Map<String, Map<String, String>> {
        val result = HashMap<String, Map<String, String>>()
        if (params.isEmpty() || !needsEncrypt(url,httpMethod)) {
            result["key_params"] = params
            return result
        }
        val paramsCopy = HashMap(params)
        val baseParams = buildBaseParams()
        // 先AES加密业务请求参数
        val paramsEncode = joinParams(paramsCopy)
        val encData = encryptParams(url, paramsEncode, encryptKey)
        if (TextUtils.isEmpty(encData)) {
            // 如果 encData 为空则返回原参数，表示加密失败，不能继续[RSA加密]流程
            result["key_params"] = params
            return result
        }
        val encryptAesKey = encryptRsa(url, encryptKey)
        if (encryptAesKey.isEmpty()) {
            //如果 encryptAesKey 为空则返回原参数，表示RSA加密失败
            result["key_params"] = params
            return result
        }

        baseParams["encData"] = encData

        result["key_params"] = baseParams

        // The !! holds for this class's getHeaders, which never returns null. An override that
        // returns null would throw here.
        result["key_headers"] = getHeaders(url, httpMethod, encryptAesKey)!!
        return result
    }

    /**
     * Builds "k1=v1&k2=v2" in the map's iteration order, URL-encoding each value, so {q="a b"}
     * becomes "q=a+b". A null value gives "q=". The map must not be empty: with no entries the
     * length is 0 and deleteCharAt(-1) would throw.
     */
    protected fun joinParams(params: Map<String, String>): String {
        val sb = StringBuilder()
        for (key in params.keys) {
            val v = params[key]
            sb.append(key).append("=")
            if (null != v) {
                try {
                    sb.append(URLEncoder.encode(v, "UTF-8"))
                } catch (e: UnsupportedEncodingException) {
                    sb.append(v)
                }
            } else {
                sb.append("")
            }
            sb.append("&")
        }
        sb.deleteCharAt(sb.length - 1)
        return sb.toString()
    }

    /**
     * Uses AES with encryptKey and a fixed IV string, then Base64 and UTF-8. Any exception is
     * reported and turned into "", which both callers treat as failure.
     */
    open fun encryptParams(
        url: String,
        paramsEncode: String,
        encryptKey: String
    ): String {
        try {
            val encryptParamsByte =
                NetEncryptUtils.base64Encode(
                    NetEncryptUtils.encryptAES(
                        paramsEncode.toByteArray(
                            Charset.forName(
                                "UTF-8"
                            )
                        ), encryptKey, "1234567890123456"
                    )
                )

            return encryptParamsByte.toString(Charset.forName("UTF-8"))
        } catch (e: Exception) {
            e.printStackTrace()
            RiverDataMonitor.getInstance().trackNetEncryptFailed("aes", url, paramsEncode, encryptKey, e.message ?: "")
            return ""
        }
    }

    open fun encryptRsa(url: String, encryptContent: String): String {
        try {
            // An empty key yields "", which callers read as an RSA failure.
            if (encryptContent.isEmpty()) {
                return ""
            }
            val encryptedParamsByte = NetEncryptUtils.base64Encode(
                NetEncryptUtils.encryptRSA(
                    encryptContent.toByteArray(),
                    EncryptionManager.getRsaSecretKey()
                )
            )
            return encryptedParamsByte.toString(Charset.forName("UTF-8"))
        } catch (e: Exception) {
            e.printStackTrace()
            // The failure report carries the RSA key and the content being encrypted.
            RiverDataMonitor.getInstance().trackNetEncryptFailed("rsa", url, encryptContent, EncryptionManager.getRsaSecretKey(), e.message ?: "")
            return ""
        }
    }

    /**
     * The AES key is generated from the current time. When encryption is not needed it returns "",
     * and that empty key makes encrypt and decrypt pass data through.
     */
    override fun getEncryptKey(url: String, httpMethod: String): String? {
        return if (!needsEncrypt(url, httpMethod)) "" else NetEncryptUtils.generateAesKey(TimeUtils.getSystemTimeMillis())
    }

    /**
     * A new map is built on every call, so adding encData to it never changes shared state. Both
     * androidid and ueAndroidId are filled from the same getDeviceId call.
     */
    protected fun buildBaseParams(): MutableMap<String, String> {
        val baseParams = HashMap<String, String>()

        val productId =
            SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID")
        baseParams.put("gameId", productId)

        val ptCode = SDKInformation.getInstance().gameConfig.getStringData("PTCODE")
        baseParams.put("ptCode", ptCode)

        val apps = AppInfoProvider.getInstance().getApps()
        baseParams.put("apps", apps)

        baseParams.put("devicePlate", "android")

        val packageName = SDKInformation.getInstance().getPackageName()
        baseParams.put("packageName", packageName)

        val sdkVersion = SDKInformation.getInstance().sdkVersionCode
        baseParams.put("sdkVersion", sdkVersion)

        val sdkVersionName = SDKInformation.getInstance().sdkVersionName
        baseParams.put("sdkVersionName", sdkVersionName)

        val gpid = SDKInformation.getInstance().gpid
        baseParams.put("gpid", gpid)

        val androidId = SDKInformation.getInstance().getDeviceId()
        baseParams.put("androidid", androidId)

        val ueAndroidId = SDKInformation.getInstance().getDeviceId()
        baseParams.put("ueAndroidId", ueAndroidId)

        return baseParams
    }

    /**
     * Two entries: the fixed version "3.0" and the RSA-encrypted AES key. url and httpMethod are
     * not used here.
     */
    override fun getHeaders(url: String, httpMethod: String, encryptAesKey: String): MutableMap<String, String>? {
        val headers = HashMap<String, String>(4)
        headers[VERSION_HEADER] = "3.0"
        headers[KEY_HEADER] = encryptAesKey
        return headers
    }

    companion object {
        const val TAG: String = "NetEncryptServiceV3"
        const val VERSION_HEADER: String = "X-Encrypt-Version"
        const val KEY_HEADER: String = "X-Encrypt-Key"
    }
}
