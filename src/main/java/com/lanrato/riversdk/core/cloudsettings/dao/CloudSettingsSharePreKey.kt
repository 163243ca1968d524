/*
 * Names the keys under which cloud-settings values are read and written, as compile-time string
 * constants. Each constant's value matches its own name, except the phone area code list key.
 */
package com.lanrato.riversdk.core.cloudsettings.dao

interface CloudSettingsSharePreKey {

    /**
     * The constants live in the interface's companion object, so callers refer to them as
     * CloudSettingsSharePreKey.NAME. Because they are const, their values are copied into calling
     * code at compile time, so a changed value reaches callers only once those callers are
     * rebuilt.
     */
    companion object{

        const val RIVERSDK_USERCENTER_TAG = "RIVERSDK_USERCENTER_TAG"
        /**
         * The memory and file cache expiry times are separate keys, so each one is set and read on
         * its own.
         */
        const val RIVERSDK_PRODUCT_CACHE_MEMO_EXPIRED_TIME = "RIVERSDK_PRODUCT_CACHE_MEMO_EXPIRED_TIME"
        const val RIVERSDK_PRODUCT_CACHE_FILE_EXPIRED_TIME = "RIVERSDK_PRODUCT_CACHE_FILE_EXPIRED_TIME"

        const val RIVERSDK_GIFTCARD_PRODUCTIDS = "RIVERSDK_GIFTCARD_PRODUCTIDS"
        //免费产品ID
        const val RIVERSDK_PREREGISTER_PRODUCTID = "RIVERSDK_PREREGISTER_PRODUCTID"
        //PIONT产品ID
        const val RIVERSDK_PLAYPOINTS_PRODUCTIDS = "RIVERSDK_PLAYPOINTS_PRODUCTIDS"
        //白名单
        const val RIVERSDK_EVENT_REPORT_ALLOW_URL_PATHS = "RIVERSDK_EVENT_REPORT_ALLOW_URL_PATHS"
        //黑名单
        const val RIVERSDK_EVENT_REPORT_BLOCK_URL_PATHS = "RIVERSDK_EVENT_REPORT_BLOCK_URL_PATHS"
        //是否显示登录入口等信息
        const val RIVERSDK_SHOW_WELCOME_DIALOG = "RIVERSDK_SHOW_WELCOME_DIALOG"

        //安卓SDK缓存控制
        //登录缓存控制
        const val RIVERSDK_OPEN_LOGIN_CACHE = "RIVERSDK_OPEN_LOGIN_CACHE"
        //商品缓存控制
        const val RIVERSDK_OPEN_PRODUCT_CACHE = "RIVERSDK_OPEN_PRODUCT_CACHE"

        //支付通知提示开关
        const val RIVERSDK_SHOW_BILLING_ERROR_DIALOG = "RIVERSDK_SHOW_BILLING_ERROR_DIALOG"

        //通知消息过滤
        const val RIVERSDK_SHOW_NOTIFICATION_DIALOG = "RIVERSDK_SHOW_NOTIFICATION_DIALOG"

        //认证信格总开关
        const val RIVERSDK_SDK_USE_PARAMS_ENCRYPT = "RIVERSDK_SDK_USE_PARAMS_ENCRYPT"
        //认证信安全级别
        const val RIVERSDK_SECURITY_LEVEL = "RIVERSDK_SECURITY_LEVEL"
        //SDK版本升级提醒
        const val RIVERSDK_OPEN_SDK_UPDATE = "RIVERSDK_OPEN_SDK_UPDATE"
        const val RIVERSDK_COLLECT_PPACTION = "RIVERSDK_COLLECT_PPACTION"
    
        //是否显示登录界面
        const val RIVERSDK_SHOW_PRE_LOGIN_VIEW = "RIVERSDK_SHOW_PRE_LOGIN_VIEW"
    
        //是否允许关闭登录界面
        const val RIVERSDK_ALLOW_CLOSE_LOGIN_VIEW = "RIVERSDK_ALLOW_CLOSE_LOGIN_VIEW"

        /**
         * The brand, its TLD and its SLD are three separate keys, so updating one leaves the other
         * two unchanged.
         */
        const val RIVERSDK_BRAND = "RIVERSDK_BRAND"
            
        const val RIVERSDK_BRAND_TLD = "RIVERSDK_BRAND_TLD"

        const val RIVERSDK_BRAND_SLD = "RIVERSDK_BRAND_SLD"
    
        const val RIVERSDK_SHOW_SDK_LOGO = "RIVERSDK_SHOW_SDK_LOGO"
    
        const val RIVERSDK_SHOW_SDK_LOGIN_CLOSE_BTN = "RIVERSDK_SHOW_SDK_LOGIN_CLOSE_BTN"
    
        const val RIVERSDK_APP_LANGUAGE = "RIVERSDK_APP_LANGUAGE"
    
        /**
         * Unlike the constant's name, the value drops PHONE, and stored data sits under the value.
         * Making the two match would therefore change the key and miss values saved before.
         */
        const val RIVERSDK_PHONE_AREA_CODE_LIST = "RIVERSDK_AREA_CODE_LIST"

        const val RIVERSDK_THIRD_LOGIN_LIST = "RIVERSDK_THIRD_LOGIN_LIST"

        const val RIVERSDK_PURCHASE_MODE = "RIVERSDK_PURCHASE_MODE"

        const val RIVERSDK_USER_MODE = "RIVERSDK_USER_MODE"

        const val RIVERSDK_KOREA_AGE_LEVEL = "RIVERSDK_KOREA_AGE_LEVEL"

        /**
         * This key and the next three lack the RIVERSDK_ prefix that the other keys carry, so any
         * code that picks settings by that prefix would pass over them.
         */
        const val TWITTER_LOGIN_TYPE = "TWITTER_LOGIN_TYPE"

        const val FACEBOOK_LOGIN_TYPE = "FACEBOOK_LOGIN_TYPE"

        const val TWITTER_CONSUMER_KEY = "TWITTER_CONSUMER_KEY"

        const val TWITTER_CONSUMER_SECRET = "TWITTER_CONSUMER_SECRET"

        //广告配置
        const val RIVERSDK_SDK_IAA_CONFIG = "RIVERSDK_SDK_IAA_CONFIG"
    }
}
