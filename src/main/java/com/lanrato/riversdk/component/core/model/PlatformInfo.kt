package com.lanrato.riversdk.component.core.model

import android.content.Context

/**
 * The stores and social platforms the SDK works with, and the app ids configured for them.
 */
object PlatformInfo {

    enum class Platform {
        GOOGLEPLAY,
        GOOGLE_CREDENTIAL,
        ONESTORE,
        SAMSUNG,
        AMAZON,
        HUAWEI,
        DMM,
        APTOIDE,
        FACEBOOK,
        NAVER,
        VK
    }

    /**
     * App id and secret of one platform; empty until configured.
     */
    class PlatformConfig(val platform: Platform) {
        private var appId: String? = null
        var appSecret: String? = null
            private set
        var extra: String? = null
            private set

        val isConfigured: Boolean
            get() = !appId.isNullOrEmpty()

        fun getAppId(): String? = appId

        fun configure(appId: String?, appSecret: String?, extra: String?) {
            this.appId = appId
            this.appSecret = appSecret
            this.extra = extra
        }
    }

    @JvmStatic
    val platformConfigs: Map<Platform, PlatformConfig> =
        Platform.values().associateWith { PlatformConfig(it) }

    @JvmStatic
    fun setVkAppId(appId: Int) {
        platformConfigs.getValue(Platform.VK).configure(appId.toString(), null, null)
    }

    /**
     * Naver keeps the client id and secret, and the cafe (lounge) id as extra.
     */
    @JvmStatic
    fun configureNaver(loungeId: String, clientId: String, clientSecret: String, context: Context) {
        platformConfigs.getValue(Platform.NAVER).configure(clientId, clientSecret, loungeId)
    }
}
