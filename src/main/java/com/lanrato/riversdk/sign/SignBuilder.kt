package com.lanrato.riversdk.sign

import java.net.URLEncoder

/**
 * Builds the text that SignUtils.sign hashes: the parameters sorted by key as "k=v" joined
 * with "&", then a suffix. Null values and the "sign" entry itself are left out.
 */
object SignBuilder {

    /** Sorted parameters followed by "&" and the game's secret key. */
    @JvmStatic
    fun build(params: Map<String, *>, secretKey: String?): String {
        return buildSignString(params, "&" + (secretKey ?: ""), false)
    }

    /** Sorted parameters followed by [suffix]; values are URL-encoded when [urlEncode] is set. */
    @JvmStatic
    fun buildSignString(params: Map<String, *>, suffix: String, urlEncode: Boolean): String {
        val text = params.entries
            .filter { it.key != "sign" && it.value != null }
            .sortedBy { it.key }
            .joinToString("&") {
                val value = it.value.toString()
                it.key + "=" + if (urlEncode) URLEncoder.encode(value, "UTF-8") else value
            }
        return text + suffix
    }
}
