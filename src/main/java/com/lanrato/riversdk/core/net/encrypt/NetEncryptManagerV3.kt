/*
 * Holds the rules that decide which requests get encrypted, and the AES keys handed out for them,
 * as an Encryptor for EncryptorRegistry. URLs, blocked parameter names and keys are registered
 * through the add methods, which ignore invalid strings. needEncrypt, keyInBlackList and getAesKey
 * read them.
 */
package com.lanrato.riversdk.core.net.encrypt

import android.text.TextUtils
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.r1a.StringUtils
import com.lanrato.riversdk.t.EncryptorRegistry
import java.util.concurrent.ConcurrentHashMap

/**
 * SDK 链接加解密的入口实现类
 *
 */
object NetEncryptManagerV3 : EncryptorRegistry.Encryptor {

    const val IV = "1234567890123456"

    private const val METHOD_POST = "POST"
    private val URL_WHITE_LIST: MutableSet<String> = hashSetOf<String>()
    private val URL_BLACK_LIST: MutableSet<String> = hashSetOf<String>()
    private val KEY_BLACK_LIST: MutableSet<String> = hashSetOf<String>()
    private val KEY_CACHE_MAP = ConcurrentHashMap<String, String>()

    fun addAesKey(key: String, value: String) {
        if (StringUtils.isValid(key) && StringUtils.isValid(value)) {
            KEY_CACHE_MAP[key] = value
        }
    }

    fun addBlackKey(paramsKey: String) {
        if (StringUtils.isValid(paramsKey)) {
            KEY_BLACK_LIST.add(paramsKey)
        }
    }

    fun addBlackURL(url: String) {
        if (StringUtils.isValid(url)) {
            URL_BLACK_LIST.add(url)
        }
    }

    fun addWhiteURL(url: String) {
        if (StringUtils.isValid(url)) {
            URL_WHITE_LIST.add(url)
        }
    }

    fun getAesKey(key: String?): String? {
        // Each stored key is returned once: remove hands back the value and deletes it, so a
        // second lookup with the same key gets the fallback.
        return if (key != null && StringUtils.isValid(key) && KEY_CACHE_MAP.containsKey(key)) {
            KEY_CACHE_MAP.remove(key)
        } else {
            ""
        }
    }

    fun getRSASecret(): String {
        return SDKInformation.getInstance().gameConfig.getStringData("RSA_SECRETKEY")
    }

    fun keyInBlackList(key: String): Boolean {
        // An empty key counts as blacklisted.
        return TextUtils.isEmpty(key) || KEY_BLACK_LIST.contains(key)
    }

    fun needEncrypt(url: String, method: String?): Boolean {
        // The method match ignores case, and the blacklist wins over the whitelist; a POST to a
        // URL in both sets is not encrypted.
        return METHOD_POST.equals(method,true) && !(URL_BLACK_LIST.contains(url)) && URL_WHITE_LIST.contains(url)
    }
}
