/*
 * Declares a fixed set of string key names as compile-time constants, kept in a named companion
 * object. Callers can write ConfigKeys.brand or ConfigKeys.KeyConstants.brand without any
 * instance. The interface declares no methods, so a class such as CloudSettingsStore that
 * implements it takes on nothing it must override.
 */
package com.lanrato.riversdk.g

interface ConfigKeys {

    /**
     * Each entry is a const val, so its string is copied into every call site at compile time.
     * Editing a value only takes effect in code that is rebuilt against it.
     */
    companion object KeyConstants {
        /**
         * Every entry here has its own distinct string, so no two constants name the same key.
         * Most of them carry the RIVERSDK_ prefix.
         */
        const val preregisterProductId = "RIVERSDK_PREREGISTER_PRODUCTID"
        const val brandTld = "RIVERSDK_BRAND_TLD"
        const val brandSld = "RIVERSDK_BRAND_SLD"
        const val eventReportBlockUrlPaths = "RIVERSDK_EVENT_REPORT_BLOCK_URL_PATHS"
        const val eventReportAllowUrlPaths = "RIVERSDK_EVENT_REPORT_ALLOW_URL_PATHS"
        const val showNotificationDialog = "RIVERSDK_SHOW_NOTIFICATION_DIALOG"
        const val collectPpAction = "RIVERSDK_COLLECT_PPACTION"
        const val securityLevel = "RIVERSDK_SECURITY_LEVEL"

        /**
         * These three keys belong together: one switch for the product cache, plus separate expiry
         * times for its memory copy and its file copy.
         */
        const val openProductCache = "RIVERSDK_OPEN_PRODUCT_CACHE"
        const val productCacheMemoExpiredTime = "RIVERSDK_PRODUCT_CACHE_MEMO_EXPIRED_TIME"
        const val productCacheFileExpiredTime = "RIVERSDK_PRODUCT_CACHE_FILE_EXPIRED_TIME"
        const val sdkUseParamsEncrypt = "RIVERSDK_SDK_USE_PARAMS_ENCRYPT"
        const val sdkIaaConfig = "RIVERSDK_SDK_IAA_CONFIG"
        const val sdkFpConfig = "RIVERSDK_SDK_FP_CONFIG"

        /**
         * A pair of latency keys, one for reporting and one for statistics. They are kept as
         * separate names, so each value is stored and read on its own.
         */
        const val sdkNetworkLatencyReport = "RIVERSDK_SDK_NETWORK_LATENCY_REPORT"
        const val sdkNetworkLatencyStatistic = "RIVERSDK_SDK_NETWORK_LATENCY_STATISTIC"

        const val googleLoginLib = "RIVERSDK_GOOGLE_LOGIN_LIB"

        //--------------------------------
        // twitter相关信息
        const val twitterConsumerKey = "TWITTER_CONSUMER_KEY"

        /**
         * The twitter keys, and facebookLoginType below them, have no RIVERSDK_ prefix. Adding one
         * would change the key string itself.
         */
        const val twitterConsumerSecret = "TWITTER_CONSUMER_SECRET"

        const val twitterLoginType = "TWITTER_LOGIN_TYPE"

        const val twitterShareType = "TWITTER_SHARE_TYPE"

        /**
         * Although it sits under the twitter heading, this is the facebook login key. It follows
         * the same unprefixed form as the twitter keys.
         */
        const val facebookLoginType = "FACEBOOK_LOGIN_TYPE"

        /**
         * From here on, every key again starts with RIVERSDK_, including the list, flag and
         * product-id keys that follow.
         */
        const val userMode = "RIVERSDK_USER_MODE"

        // 购买方式
        const val purchaseMode = "RIVERSDK_PURCHASE_MODE"

        // app 语言
        const val appLanguage = "RIVERSDK_APP_LANGUAGE"

        //--------------------------------
        // 第三方登录列表
        const val thirdLoginList = "RIVERSDK_THIRD_LOGIN_LIST"

        //--------------------------------
        // 第三方分享列表
        const val thirdShareList = "RIVERSDK_THIRD_SHARE_LIST"

        //--------------------------------
        // 区号列表
        const val areaCodeList = "RIVERSDK_AREA_CODE_LIST"

        //--------------------------------
        // 是否显示welcome dialog
        const val showWelcomeDialog = "RIVERSDK_SHOW_WELCOME_DIALOG"

        // --------------------------------
        // 是否展示预登录界面
        const val showPreLoginView = "RIVERSDK_SHOW_PRE_LOGIN_VIEW"

        // --------------------------------
        // 是否开启一键登录缓存
        const val openLoginCache = "RIVERSDK_OPEN_LOGIN_CACHE"


        // --------------------------------
        // 韩国中小学生等年龄分级登录
        const val koreaAgeLevel = "RIVERSDK_KOREA_AGE_LEVEL"


        // --------------------------------
        // 品牌
        const val brand = "RIVERSDK_BRAND"

        // --------------------------------
        // 获取usercenter 版本标记
        const val userCenterTag = "RIVERSDK_USERCENTER_TAG"

        // --------------------------------
        // 是否允许关闭登录界面
        const val allowCloseLoginView = "RIVERSDK_ALLOW_CLOSE_LOGIN_VIEW"

        // --------------------------------
        // 是否展示Login界面内的关闭按钮
        const val showSdkLoginCloseBtn = "RIVERSDK_SHOW_SDK_LOGIN_CLOSE_BTN"

        // --------------------------------
        // 是否展示Login界面内的logo
        const val showSdkLogo = "RIVERSDK_SHOW_SDK_LOGO"

        // --------------------------------
        // 是否拉起BillingError弹窗
        const val showBillingErrorDialog = "RIVERSDK_SHOW_BILLING_ERROR_DIALOG"

        // --------------------------------
        // 是否开启SDK自动升级功能
        const val openSdkUpdate = "RIVERSDK_OPEN_SDK_UPDATE"

        // --------------------------------
        // webview 预加载
        const val openWebPreload = "RIVERSDK_OPEN_WEB_PRELOAD"

        // --------------------------------
        // playpoints 商品名单
        const val playpointsProductIds = "RIVERSDK_PLAYPOINTS_PRODUCTIDS"

        // --------------------------------
        // giftcard 商品名单
        const val giftcardProductIds = "RIVERSDK_GIFTCARD_PRODUCTIDS"
    }
}
