/*
 * Helpers for global builds. The first use of the object registers messages for three error codes
 * in the shared ErrorMessages map. It also offers a landscape check and the FAQ page path. The
 * path is built from the GAMECODE setting and the current app language, falling back to the
 * default language folder.
 */
package com.lanrato.riversdk.resource2

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.DisPlayUtil
import com.lanrato.riversdk.constants.ErrorMessages
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.utils.FaqAssetChecker

object GlobalSdkUtils {

    private const val TAG = "GlobalSDKUtils"

    /**
     * Runs on first access to the object, so these messages are present only after some member of
     * GlobalSdkUtils has been used.
     */
    init {
        initErrorMessages()
    }

    /**
     * 全球化特有的错误码定义
     */
    private fun initErrorMessages() {
        // Plain assignment replaces any message already stored for these codes.
        ErrorMessages.messages[-900111] =
            "1、请确认使用我方提供的包名\n2、请联系运营检查app包名是否与后台匹配"
        ErrorMessages.messages[-900101] =
            "签名验证错误，请确保公钥正确，具体联系Acme服务端技术同事"
        ErrorMessages.messages[-900200] = "请检查手机是否装有谷歌框架"
    }

    fun isScreenLandscape(context: Context?): Boolean {
        return DisPlayUtil.isScreenLandscape(context)
    }

    /**
     * 模块faq 文件路径获取
     * @param context Context
     * @return String
     */
    fun getFaqAssetPath(context: Context?): String {
        val gameId: String? = SDKInformation.getInstance().gameConfig.getStringData(
            "GAMECODE"
        )
        val currentLanguage: String? = UserInformation.getInstance().appLanguage
        // For example, gameId "g1" and language "fr-FR" give "faq/g1/fr-FR/index.html". A null
        // value appears in the path as "null".
        var assetPath = "faq/$gameId/${currentLanguage}/index.html"
        if (!FaqAssetChecker.exists(context, assetPath)) {
            // The fallback path is returned without checking that it exists.
            assetPath = "faq/$gameId/${LanguageUtils.DEFAULT_LANGUAGE}/index.html"
        }
        LogHelper.i(TAG, "assetPath=${assetPath}")
        return assetPath
    }

}
