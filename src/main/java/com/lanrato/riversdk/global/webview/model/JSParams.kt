/*
 * Generic reply envelope whose payload, result, msg and loginPath fields are all optional.
 */
package com.lanrato.riversdk.global.webview.model

data class JSParams<T>(
        val data: T? = null,
        val result: String? = null,
        val msg: String? = null,
        val loginPath: String? = null
)
