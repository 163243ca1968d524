package com.lanrato.riversdk.deeplink2

import android.app.Activity
import android.os.Bundle
import org.json.JSONObject

/**
 * Implementations start web login or binding from a deep link. callbackSuccessAction defaults to a
 * no-op, and buildSchemeUrl supplies the schemeURL value used by
 * AbstractDeepLinkHandler.buildWebUrl.
 */
interface DeepLinkHandler {

    /**
     * 起web登录
     *
     * @param activity 当前activity
     * @param deepLink deepLinkUrl
     * @param url 基准url
     * @param urlParams 额外未秘钥
     * @param callbackSuccessAction 回调
     */
    fun webLogin(
        activity: Activity,
        deepLink: String,
        url: String,
        urlParams: Bundle,
        callbackSuccessAction: (JSONObject) -> Unit = {}
    )

    /**
     * 起web绑定三方平台
     *
     * @param activity 当前activity
     * @param deepLink deepLinkUrl
     * @param url 基准url
     * @param urlParams 额外未秘钥
     * @param callbackSuccessAction 回调
     */
    fun webBind(
        activity: Activity,
        deepLink: String,
        url: String,
        urlParams: Bundle,
        callbackSuccessAction: (JSONObject) -> Unit = {}
    )


    /**
     * 构造schemeUrl
     *
     * @param deepLink deepLinkUrl
     */
    fun buildSchemeUrl(deepLink: String): String

}
