/*
 * Keeps the rules that decide which POST URLs are encrypted and which param keys are skipped, plus
 * a cache of strings that can each be taken out once. The add methods fill the sets, and
 * shouldEncrypt and isIgnoredParamKey read them. putCache and popCache pair up, because a pop
 * removes the entry.
 */
package com.lanrato.riversdk.security

import android.text.TextUtils
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.network.filter.RequestFilter
import com.lanrato.riversdk.utils.StringUtils
import java.util.concurrent.ConcurrentHashMap

object EncryptionManager : RequestFilter {
    private const val POST_METHOD = "POST"
    /**
     * These are plain HashSets, while the cache is a ConcurrentHashMap.
     */
    private val encryptedUrls: MutableSet<String> = HashSet()
    private val plainUrls: MutableSet<String> = HashSet()
    private val ignoredParamKeys: MutableSet<String> = HashSet()
    private val cache: MutableMap<String, String> = ConcurrentHashMap()

    const val AES_KEY = "1234567890123456"

    fun addIgnoredParamKey(paramsKey: String) {
        if (StringUtils.isNotEmpty(paramsKey)) {
            ignoredParamKeys.add(paramsKey)
        }
    }

    fun addPlainUrl(url: String) {
        if (StringUtils.isNotEmpty(url)) {
            plainUrls.add(url)
        }
    }

    fun addEncryptedUrl(url: String) {
        if (StringUtils.isNotEmpty(url)) {
            encryptedUrls.add(url)
        }
    }

    /**
     * Both the key and the value must be non-empty, or nothing is stored.
     */
    fun putCache(key: String, value: String) {
        if (StringUtils.isNotEmpty(key) && StringUtils.isNotEmpty(value)) {
            cache[key] = value
        }
    }

    // Removes and returns the cached value; "" when the key is empty or not cached
    fun popCache(key: String?): String? {
        return if (StringUtils.isNotEmpty(key)) {
            if (cache.containsKey(key)) {
                cache.remove(key)
            } else {
                ""
            }

        } else {
            ""
        }
    }

    /**
     * An empty key also counts as ignored.
     */
    fun isIgnoredParamKey(key: String): Boolean {
        return TextUtils.isEmpty(key) || ignoredParamKeys.contains(key)
    }

    /**
     * Read from the game config under "RSA_SECRETKEY".
     */
    fun getRsaSecretKey(): String {
        return SDKInformation.getInstance().gameConfig.getStringData("RSA_SECRETKEY")
    }

    // Only POST requests to registered URLs that are not marked plain get encrypted
    fun shouldEncrypt(url: String, method: String?): Boolean {
        // The method check ignores case and is false for null. For example, a "post" request to a
        // URL in both sets gives false, because plainUrls overrides encryptedUrls.
        return POST_METHOD.equals(method, true) &&
                (!plainUrls.contains(url) && encryptedUrls.contains(url))
    }
}
