package com.lanrato.riversdk.core.model

import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.cloudsettings.RiverSDKSettings
import java.util.Locale

/**
 * SDK-wide state: the game's configuration, the cloud settings and the language in use.
 */
class SDKInformation private constructor() {

    /**
     * Game configuration: the application's manifest meta-data, overlaid with the non-empty values
     * of the config class given to loadConfig.
     */
    var gameConfig: DataBundle = DataBundle()
        private set

    private var riverSDKSettings: RiverSDKSettings? = null

    private var language: String = ""

    /**
     * Loads the manifest meta-data and the CONFIG map of the named class into gameConfig.
     */
    fun loadConfig(context: Context, className: String) {
        val config = DataBundle()
        try {
            val appInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            appInfo.metaData?.let { config.getData().putAll(it) }
        } catch (e: PackageManager.NameNotFoundException) {
            LogHelper.w(TAG, "loadConfig meta-data not found", e)
        }
        try {
            val values = Class.forName(className).getField("CONFIG").get(null) as Map<*, *>
            for ((key, value) in values) {
                if (key is String && value is String && value.isNotEmpty()) {
                    config.putStringData(key, value)
                }
            }
        } catch (e: ReflectiveOperationException) {
            LogHelper.e(TAG, "loadConfig cannot read $className", e)
        }
        gameConfig = config
    }

    /**
     * Reads the stored cloud settings again; getRiverSDKSettings returns this copy until the next call.
     */
    fun loadSettings(context: Context?) {
        riverSDKSettings = readSettings(context)
    }

    /**
     * The cloud settings, loaded on first use. The same object is returned each time, so values
     * filled in by a caller stay visible to later callers.
     */
    fun getRiverSDKSettings(context: Context?): RiverSDKSettings {
        return riverSDKSettings ?: readSettings(context).also { riverSDKSettings = it }
    }

    /** The game's preset (publisher) id, RiverSDK.Pid in the game configuration. */
    fun getPresetId(): String = gameConfig.getStringData("RiverSDK.Pid")

    fun setLanguage(language: String) {
        this.language = language
    }

    fun getLanguage(): String = language

    /** What the game's INIT callback receives: the game's ids and the language in use. */
    fun getInitParams(): Map<String, String> = mapOf(
        "gameId" to gameConfig.getStringData("PRODUCTID"),
        "gameCode" to gameConfig.getStringData("GAMECODE"),
        "language" to language
    )

    /** The store the game is published to, RiverSDK.Store in the game configuration. */
    fun getPlatform(): String = gameConfig.getStringData("RiverSDK.Store")

    fun getChannelId(): String = gameConfig.getStringData("RiverSDK.Channel")

    fun getSdkVersion(): String = SDK_VERSION

    fun getCountry(): String = Locale.getDefault().country

    fun getPackageName(): String = RiverSDKApplicationProxy.getContext()?.packageName ?: ""

    /** The app's versionName, empty when unknown. */
    fun getPackageVersion(): String {
        val context = RiverSDKApplicationProxy.getContext() ?: return ""
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    /** The device's ANDROID_ID, empty when unknown. */
    fun getDeviceId(): String {
        val context = RiverSDKApplicationProxy.getContext() ?: return ""
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    }

    private fun readSettings(context: Context?): RiverSDKSettings {
        val prefs = context?.getSharedPreferences(CLOUD_SETTINGS_FILE, Context.MODE_PRIVATE)
        fun get(key: String): String = prefs?.getString(key, "") ?: ""
        fun list(key: String): List<String> = get(key).let { if (it.isEmpty()) emptyList() else it.split(",") }
        // The brand domain falls back to the game's configuration when the cloud gives none.
        val brandSLD = get("RIVERSDK_BRAND_SLD").ifEmpty { gameConfig.getStringData("RiverSDK.SLD") }
        val brandTLD = get("RIVERSDK_BRAND_TLD").ifEmpty { gameConfig.getStringData("RiverSDK.TLD") }
        return RiverSDKSettings(
            allowCloseLoginView = get("RIVERSDK_ALLOW_CLOSE_LOGIN_VIEW"),
            showSDKLoginCloseBtn = get("RIVERSDK_SHOW_SDK_LOGIN_CLOSE_BTN"),
            showSDKLogo = get("RIVERSDK_SHOW_SDK_LOGO"),
            showBillingErrorDialog = get("RIVERSDK_SHOW_BILLING_ERROR_DIALOG"),
            openSDKUpdate = get("RIVERSDK_OPEN_SDK_UPDATE"),
            showNotificationDialog = get("RIVERSDK_SHOW_NOTIFICATION_DIALOG"),
            openWebPreload = get("RIVERSDK_OPEN_WEB_PRELOAD"),
            userMode = get("RIVERSDK_USER_MODE"),
            appLanguage = get("RIVERSDK_APP_LANGUAGE"),
            thirdLoginList = list("RIVERSDK_THIRD_LOGIN_LIST"),
            thirdShareList = list("RIVERSDK_THIRD_SHARE_LIST"),
            phoneAreaCodeList = list("RIVERSDK_AREA_CODE_LIST"),
            showPreLoginView = get("RIVERSDK_SHOW_PRE_LOGIN_VIEW"),
            showWelcomeDialog = get("RIVERSDK_SHOW_WELCOME_DIALOG"),
            playPointsProductIds = get("RIVERSDK_PLAYPOINTS_PRODUCTIDS"),
            giftCardProductIds = get("RIVERSDK_GIFTCARD_PRODUCTIDS"),
            preRegisterProductId = get("RIVERSDK_PREREGISTER_PRODUCTID"),
            koreaAgeLevel = get("RIVERSDK_KOREA_AGE_LEVEL"),
            brandTLD = brandTLD,
            brandSLD = brandSLD,
            userCenterTag = get("RIVERSDK_USERCENTER_TAG"),
            reportEventBlockUrlPaths = get("RIVERSDK_EVENT_REPORT_BLOCK_URL_PATHS"),
            reportEventAllowUrlPaths = get("RIVERSDK_EVENT_REPORT_ALLOW_URL_PATHS"),
            collectPPAction = get("RIVERSDK_COLLECT_PPACTION"),
            securityLevel = get("RIVERSDK_SECURITY_LEVEL"),
            purchaseMode = get("RIVERSDK_PURCHASE_MODE"),
            openProductCache = get("RIVERSDK_OPEN_PRODUCT_CACHE"),
            productMemoCacheExpiredTime = get("RIVERSDK_PRODUCT_CACHE_MEMO_EXPIRED_TIME"),
            productFileCacheExpiredTime = get("RIVERSDK_PRODUCT_CACHE_FILE_EXPIRED_TIME"),
            sdkUseParamsEncrypt = get("RIVERSDK_SDK_USE_PARAMS_ENCRYPT"),
            sdkIAAConfig = get("RIVERSDK_SDK_IAA_CONFIG"),
            sdkFpConfig = get("RIVERSDK_SDK_FP_CONFIG"),
            sdkNetworkLatencyReport = get("RIVERSDK_SDK_NETWORK_LATENCY_REPORT"),
            sdkNetworkLatencyStatistic = get("RIVERSDK_SDK_NETWORK_LATENCY_STATISTIC"),
            googleLoginLib = get("RIVERSDK_GOOGLE_LOGIN_LIB")
        )
    }

    companion object {
        private const val TAG = "SDKInformation"
        private const val SDK_VERSION = "1.0.0"

        /** SharedPreferences file the cloud settings are stored in. */
        private const val CLOUD_SETTINGS_FILE = "RIVERSDK_CLOUD_SETTINGS_SP_FILE"

        private val INSTANCE = SDKInformation()

        @JvmStatic
        fun getInstance(): SDKInformation = INSTANCE
    }
}
