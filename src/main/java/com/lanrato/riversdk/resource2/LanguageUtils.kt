/*
 * Decides the app language and stores it in UserInformation. applyAppLocale tries three sources in
 * order: a saved locale id, then a numeric language from the settings mapped through the language
 * adapter, then the system language and country. Every path ends in configAppLanguage, which
 * stores a matching SDKLanguage tag or en-US.
 */
package com.lanrato.riversdk.resource2

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.global.model.SDKLanguage
import com.lanrato.riversdk.annotation.PublicApi
import com.lanrato.riversdk.locale.LocaleUtils
import com.lanrato.riversdk.utils.StringUtils
import com.lanrato.riversdk.utils.SystemLocaleUtils

object LanguageUtils {

    private const val TAG = "LanguageUtils"

    const val DEFAULT_LANGUAGE = "en-US"

    /**
     * 重置语言，包含以下规则：
     * 1. 如果有用户上一次设置的语言，则用上一次设置的语言；
     * 2. 如果没有上一次设置的语言，则用RiverSDKSettings中配置的数值语言；
     * 3. 如果上述2种都没有，则用系统默认语言；
     * 4. 若上述方式配置的语言都找不到，则用【en-US】
     * @param context 具体 Context/Activity
     */


    fun applyAppLocale(context: Context) {
        // An appLocale of 0 means no locale has been saved, so the settings are consulted instead.
        val locale = UserInformation.getInstance().appLocale
        if (locale != 0) {
            val currLocale = LocaleUtils.localeFromId(locale)
            LocaleUtils.applyLocale(context.applicationContext, currLocale)
            // The locale is applied to the application context, not to the passed context. Its
            // language and country then decide the stored language tag.
            configAppLanguage(currLocale.language, currLocale.country)
        } else {
            val riverSDKSettings = SDKInformation.getInstance().getRiverSDKSettings(context)

            // 检测配置language是否为数值
            val riverSettingLanguage = riverSDKSettings.appLanguage
            // Only a numeric setting is used. Any other value goes to the system-language branch,
            // and the settings string itself is never used as a language.
            if (StringUtils.isNumeric(riverSettingLanguage)) {
                val lId = riverSettingLanguage!!.toInt()
                val lIdAdapter = ResourceRegistry.getLanguageAdapter().toLocaleId(lId)
                val currLocale = LocaleUtils.localeFromId(lIdAdapter)

                // Saving the adapted id makes later calls take the saved-locale branch and skip
                // the settings.
                UserInformation.getInstance().appLocale = lIdAdapter
                LocaleUtils.applyLocale(context.applicationContext, currLocale)
                configAppLanguage(currLocale.language, currLocale.country)
            } else {
                // This branch neither applies a locale nor saves appLocale, so it is taken again
                // on every call.
                val language: String = SystemLocaleUtils.getSystemLanguage()
                val country: String = SystemLocaleUtils.getSystemCountry()
                configAppLanguage(language, country)
            }
        }
    }


    /**
     * 根据语言和国家设置App语言，匹配不到时使用默认语言
     *
     * @param language "zh"
     * @param country  "CN"
     */
    @PublicApi
    fun configAppLanguage(language: String, country: String) {
        LogHelper.d(
            TAG,
            "configAppLanguage language=${language} country=${country}"
        )
        // When fromLanguage finds no match for the pair, the stored language becomes
        // DEFAULT_LANGUAGE, en-US.
        val sdkLanguage = SDKLanguage.fromLanguage(language, country)
        if (sdkLanguage != null) {
            UserInformation.getInstance().appLanguage = sdkLanguage.language
        } else {
            UserInformation.getInstance().appLanguage = DEFAULT_LANGUAGE
        }
    }

    /**
     * The app language in use, such as "en-US".
     */
    fun getLanguage(): String {
        return UserInformation.getInstance().appLanguage
    }

    /**
     * @return 获取系统语言 zh-CN
     */
    fun getSystemLanguageTag(): String {
        val language = SystemLocaleUtils.getSystemLanguage()
        val country = SystemLocaleUtils.getSystemCountry()
        // For example, system language "zh" and country "CN" give "zh-CN".
        return "${language}-${country}"
    }

}
