package com.lanrato.riversdk.core.model

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.cloudsettings.RiverSDKSettings
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.settings.CloudSettingsManager
import com.lanrato.riversdk.settings.FacebookSettings
import com.lanrato.riversdk.settings.TwitterSettings
import com.lanrato.riversdk.utils.DeviceInfoUtils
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
    fun getDeviceId(): String = DeviceInfoUtils.getDeviceId(RiverSDKApplicationProxy.getContext())

    /** The app's label, empty when unknown. */
    val appName: String
        get() {
            val context = RiverSDKApplicationProxy.getContext() ?: return ""
            return context.applicationInfo.loadLabel(context.packageManager).toString()
        }

    /** Device model, for example "Pixel 8". */
    val device: String
        get() = Build.MODEL

    val osVersion: String
        get() = Build.VERSION.RELEASE

    /** "WIFI", "MOBILE", or empty when there is no connection. */
    val netType: String
        get() {
            val cm = RiverSDKApplicationProxy.getContext()
                ?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return ""
            val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return ""
            return when {
                caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI"
                caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "MOBILE"
                else -> ""
            }
        }

    val sdkVersionCode: String = SDK_VERSION_CODE

    val sdkVersionName: String = SDK_VERSION_NAME

    /** The guest login id saved by saveGpid, empty until one is saved. */
    val gpid: String
        get() = RiverSDKApplicationProxy.getContext()
            ?.getSharedPreferences(SDK_PREFS_FILE, Context.MODE_PRIVATE)
            ?.getString(KEY_GPID, "") ?: ""

    fun saveGpid(context: Context, gpid: String) {
        context.getSharedPreferences(SDK_PREFS_FILE, Context.MODE_PRIVATE).edit().putString(KEY_GPID, gpid).apply()
    }

    /** Package name and device id a game configures for the auto login id; empty when not set. */
    val customPackageName: String
        get() = gameConfig.getStringData("RiverSDK.CustomPackageName")

    val customDeviceId: String
        get() = gameConfig.getStringData("RiverSDK.CustomDeviceId")

    val appKey: String
        get() = gameConfig.getStringData("APPKEY")

    val channelKey: String
        get() = gameConfig.getStringData("CHANNELKEY")

    /** The publishing channel, RiverSDK.PublishPlatform in the game configuration. */
    fun getChannelId(): String = gameConfig.getStringData("RiverSDK.PublishPlatform")

    /** The store the game is published on (RiverSDK.Store); Google Play when not set or unknown. */
    fun getPlatform(): PlatformInfo.Platform {
        val store = gameConfig.getStringData("RiverSDK.Store")
        return PlatformInfo.Platform.values().firstOrNull { it.name.equals(store, ignoreCase = true) }
            ?: PlatformInfo.Platform.GOOGLEPLAY
    }

    fun getFacebookConfig(context: Context?): FacebookSettings = CloudSettingsManager.getFacebookSettings(context)

    fun getTwitterConfig(context: Context?): TwitterSettings = CloudSettingsManager.getTwitterSettings(context)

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

        /** SharedPreferences file the cloud settings are stored in. */
        private const val CLOUD_SETTINGS_FILE = "RIVERSDK_CLOUD_SETTINGS_SP_FILE"

        /** SharedPreferences file for the SDK's own values, such as the gpid. */
        private const val SDK_PREFS_FILE = "RIVERSDK_SP_FILE"
        private const val KEY_GPID = "RIVERSDK_GPID"

        private const val SDK_VERSION_CODE = "100"
        private const val SDK_VERSION_NAME = "1.0.0"

        private val INSTANCE = SDKInformation()

        @JvmStatic
        fun getInstance(): SDKInformation = INSTANCE
    }
}
