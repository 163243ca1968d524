package com.lanrato.riversdk.core.net.encrypt

/**
 * SDK 加密对象
 *
 * @field encrypted 是否加密
 * @field params 加密后的参数
 * @field headers 请求Header
 */
data class EncryptedResult(
    val encrypted: Boolean = false,
    val params: MutableMap<String, String>,
    val headers: MutableMap<String, String>? = null
)
