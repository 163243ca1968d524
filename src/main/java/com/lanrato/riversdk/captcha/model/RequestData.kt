/*
 * Bundles a request's URL, method code, string parameters, progress-display flag and result
 * callback into one value.
 */
package com.lanrato.riversdk.captcha.model

import com.lanrato.riversdk.callback.ResultCallback

data class RequestData(
    val url: String,
    val requestMethod: Int,
    val params: Map<String, String>,
    val isShowProgress: Boolean,
    val callback: ResultCallback<*>
)
