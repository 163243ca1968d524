/*
 * Names preference keys as strings prefixed PREF_, extending the inherited PrefKeys set. It covers
 * agreement and privacy state, user mode, display name, float view settings, the current Google
 * login library and per-platform binding entries. Most platform groups have a bind flag key plus
 * name and account keys, while PGS has only the bind flag. Every value is a compile-time constant
 * except the last three, which are mutable vars and so are neither inlined nor fixed at runtime.
 */
package com.lanrato.riversdk.global2

interface PrefKeys: com.lanrato.riversdk.constants3.PrefKeys {
    /**
     * The companion is named holder, so Kotlin callers can reach a key as PrefKeys.someKey or
     * PrefKeys.holder.someKey.
     */
    companion object holder {
        const val firstMigrateCodeLoginKey = "PREF_FIRST_MIGRATE_CODE_LOGIN"

        const val agreementStateKey = "PREF_AGREEMENT_STATE"  // 协议状态

        const val userModeKey = "PREF_USER_MODE"  // user mode

        const val displayNameKey = "PREF_DISPLAY_NAME" // 展示的名称

        const val floatViewUrlKey = "PREF_FLOAT_VIEW_URL"

        const val floatViewFunInfoKey = "PREF_FLOAT_VIEW_FUN_INFO"

        const val floatViewNeverShowKey = "PREF_FLOATVIEW_NEVER_SHOW"

        const val showPrivacyRuleKey = "PREF_SHOW_PRIVACY_RULE"
        const val showPrivacySwitchKey = "PREF_SHOW_PRIVACY_SWITCH"
        const val showPrivacyConfigKey = "PREF_SHOW_PRIVACY_CONFIG"
        const val showAgeClassificationDialogKey = "PREF_SHOW_AGE_CLASSIFICATION_DIALOG"

        const val currGoogleLoginLibKey = "PREF_CURR_GOOGLE_LOGIN_LIB"

        // GP 相关
        const val isBindGpKey = "PREF_IS_BIND_GP"
        const val gpNameKey = "PREF_GP_NAME"
        const val gpAccountKey = "PREF_GP_ACCOUNT"

        // FB 相关
        const val isBindFbKey = "PREF_IS_BIND_FB"
        const val fbNameKey = "PREF_FB_NAME"
        const val fbAccountKey = "PREF_FB_ACCOUNT"

        // TW 相关
        const val isBindTwKey = "PREF_IS_BIND_TW"
        const val twNameKey = "PREF_TW_NAME"
        const val twAccountKey = "PREF_TW_ACCOUNT"

        // LINE 相关
        const val isBindLineKey = "PREF_IS_BIND_LINE"
        const val lineNameKey = "PREF_LINE_NAME"
        const val lineAccountKey = "PREF_LINE_ACCOUNT"

        // NAVER 相关
        const val isBindNaverKey = "PREF_IS_BIND_NAVER"
        const val naverNameKey = "PREF_NAVER_NAME"
        const val naverAccountKey = "PREF_NAVER_ACCOUNT"

        // HUAWEI 相关
        const val isBindHuaweiKey = "PREF_IS_BIND_HUAWEI"
        const val huaweiNameKey = "PREF_HUAWEI_NAME"
        const val huaweiAccountKey = "PREF_HUAWEI_ACCOUNT"

        // VK 相关
        const val isBindVkKey = "PREF_IS_BIND_VK"
        const val vkNameKey = "PREF_VK_NAME"
        const val vkAccountKey = "PREF_VK_ACCOUNT"

        // PGS 相关
        const val isBindPgsKey = "PREF_IS_BIND_PGS"

        // MAIL 相关
        const val isBindEmailKey = "PREF_IS_BIND_EMAIL"
        /**
         * MAIL has a name key but no account key, unlike the groups above.
         */
        const val emailNameKey = "PREF_EMAIL_NAME"

        // 是否绑定过第3方
        var PREF_IS_BIND_THIRD = "PREF_IS_BIND_THIRD"

        // 是否绑定过手机
        var PREF_IS_BIND_PHONE = "PREF_IS_BIND_PHONE"

        // DMA 协议
        var PREF_DMA_AGREEMENT_STATE = "PREF_DMA_AGREEMENT_STATE"
    }
}
