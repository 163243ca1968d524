/*
 * Gives DeepLinkHandler implementations shared helpers: adding a scheme URL, built by the
 * subclass's buildSchemeUrl, to the web URL parameters; Base64-decoding a link's data query
 * parameter; and building an error JSON object with result, msg and empty data fields.
 */
package com.lanrato.riversdk.deeplink2

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.lanrato.riversdk.codec.Base64Codec
import com.lanrato.riversdk.urlparams.WebViewLauncher
import org.json.JSONObject

abstract class AbstractDeepLinkHandler : DeepLinkHandler {

    fun buildWebUrl(
        webUrl: String,
        deepLink: String,
        params: Bundle
    ): String {
        // Writes into the caller's Bundle, so schemeURL stays in params after the call and
        // replaces any earlier value.
        params.putString(
            "schemeURL",
            buildSchemeUrl(deepLink)
        )
        return WebViewLauncher.addParams(webUrl, params)
    }

    fun decodeDataParam(deepLink: String): String {
        return String(
            Base64Codec.decode(
                Uri.parse(deepLink).getQueryParameter("data") ?: ""
            )
        )
    }

    fun buildErrorJson(errorCode: Int, errorMsg: String): JSONObject {
        // built field by field so quotes or line breaks in errorMsg stay valid JSON
        return JSONObject()
            .put("result", errorCode.toString())
            .put("msg", errorMsg)
            .put("data", "")
    }

    /**
     * The default does nothing, so only subclasses that override it handle results.
     */
    open fun onActivityResult(
        activity: Activity?,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
    }
}
