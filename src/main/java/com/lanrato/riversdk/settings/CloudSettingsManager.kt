/*
 * Fetches remote configuration, checks its signature and saves it in a shared store that the
 * getters later read. init signs a request built from game config values and hands it to the
 * request manager. The callback goes on only when the response's result field is 1, and then
 * passes it to handleCloudSettings. That method verifies the data payload's _sign, puts the
 * Twitter, Facebook and SDK fields into one Bundle under fixed keys, saves it, and then asks
 * SDKInformation to reload. The get methods read the same keys back, so the key names on the put
 * and get sides must match exactly.
 */
package com.lanrato.riversdk.settings

import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.cloudsettings.RiverSDKSettings
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.callback.ResultCallback
import com.lanrato.riversdk.g.CloudSettingsStore
import com.lanrato.riversdk.annotation.PublicApi
import com.lanrato.riversdk.request.RequestManager3
import com.lanrato.riversdk.request.RequestTask
import com.lanrato.riversdk.utils.MapUtils
import com.lanrato.riversdk.utils.StringUtils
import com.lanrato.riversdk.utils.TimeUtils
import com.lanrato.riversdk.sign.SignBuilder
import com.lanrato.riversdk.sign.SignUtils
import org.json.JSONObject
import java.util.HashMap

object CloudSettingsManager {

    private const val logTag = "SDKCloudSettingsMgr"

    /**
     * This is the only state the object holds, shared by the write in handleCloudSettings and by
     * every getter, including getRiverSdkSettings through getString.
     */
    private val settingsStore = CloudSettingsStore()

    /**
     * Keeps the context and the secret key used to sign the request, so the response can be
     * checked with the same key and saved with the same context.
     */
    class CloudSettingsCallback(private val context: Context, private val secretKey: String?): ResultCallback<JSONObject?> {
        override fun callbackError(error: String) {
            LogHelper.w(logTag, "init net error msg = $error")
        }

        override fun callbackSuccess(result: JSONObject?) {
            // If result is null the comparison is null == 1, which is false, so an empty response
            // goes to the failure branch and logs msg = null.
            val isSuccess = (result?.optInt("result") == 1)
            if (isSuccess) {
                LogHelper.i(logTag, "init success!")
                // Reaching here implies result is non-null; secretKey is asserted non-null, and it
                // comes from the SECRETKEY game config entry read in init.
                CloudSettingsManager.handleCloudSettings(context, result!!, secretKey!!)
            } else {
                LogHelper.w(logTag, "init fail msg = ${result?.optString("msg")}")
            }
        }

    }

    @PublicApi
    fun init(context: Context, cloudSettingsUrl: String) {

        LogHelper.d(logTag, "init context=$context url=$cloudSettingsUrl")

        // The same timestamp goes both into the signature and into the parameters, so the receiver
        // can rebuild the signed string.
        val timeStamp = TimeUtils.getTimeStamp()
        val gameCode = SDKInformation.getInstance().gameConfig.getStringData("GAMECODE")
        val secretKey = SDKInformation.getInstance().gameConfig.getStringData("SECRETKEY")
        val presetId = SDKInformation.getInstance().getPresetId()
        // The signed input joins the secret key, preset id, game code and timestamp in that order
        // with no separators, e.g. K, P, G, T give "KPGT"; the secret key and preset id are used
        // only here and are not sent as parameters.
        val sign = SignUtils.sign("$secretKey$presetId$gameCode$timeStamp")

        // The capacity 5 is only a size hint; four entries are put.
        val paramBundle = Bundle(5)
        paramBundle.putString("gameId", SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID"))
        paramBundle.putString("gameCode", gameCode)
        paramBundle.putString("timeStamp", timeStamp)
        paramBundle.putString("sign", sign)

        val requestManager = RequestManager3.getInstance()
        val requestTask = RequestTask.obtain()
        requestTask.setContext(context)
        requestTask.setDomainFunction(3)
        requestTask.setUrl(cloudSettingsUrl)
        requestTask.setRequestMethod(RequestTask.METHOD_POST)
        requestTask.setRequestEntity(RequestEntity.obtain(paramBundle))
        requestTask.setRequestMethod(RequestTask.METHOD_POST)
        // The callback captures secretKey so verifySign can check the response with the key that
        // signed the request.
        requestTask.callback = CloudSettingsCallback(context, secretKey)

        requestManager.execute(requestTask)
    }

    /**
     * Parses the nested data string a second time as JSON; getString throws if data is missing,
     * while an empty string returns early. A failed signature check also returns before anything
     * is written, so the settings saved before stay as they are.
     */
    private fun handleCloudSettings(context: Context, result: JSONObject, secretKey: String) {
        val dataStr = result.getString("data")
        val jsonDataIsNullOrEmpty = dataStr.isNullOrEmpty()
        if (jsonDataIsNullOrEmpty) {
            LogHelper.w(logTag, "handleCloudSettings init data is null")
            return
        }

        // Throws JSONException if data is not a valid JSON object.
        val dataJson = JSONObject(dataStr)
        val isSignValid = verifySign(dataJson, secretKey)
        if (!isSignValid) {
            LogHelper.w(logTag, "handleCloudSettings dataJson is invalid!")
            return
        }
        // The same dataJson goes to all three put methods, so Twitter, Facebook and SDK fields are
        // all read from the top level of data.
        val bundle = Bundle()
        putTwitterSettings(dataJson, bundle)
        putFacebookSettings(dataJson, bundle)
        putRiverSdkSettings(dataJson, bundle)

        settingsStore.setBundle(context, bundle)
        // Runs after setBundle, so any store read that loadSettings does sees the new bundle.
        SDKInformation.getInstance().loadSettings(context)
    }

    /**
     * Turns the payload into a map, takes _sign out, builds a sign string from the other entries
     * with "&" plus the secret key as an extra argument, hashes it with SignUtils and compares the
     * result with the value taken out.
     */
    private fun verifySign(dataJson: JSONObject?, secretKey: String): Boolean {
        if (dataJson != null) {
            StringUtils.isEmpty(dataJson.optString("_sign"))
        }
        val params = MapUtils.jsonToMap(dataJson.toString())
        // _sign is removed before the string is built so it is not part of its own signature; a
        // payload without _sign gives null here.
        val sign = params.remove("_sign") as String?

        val paramsSign = SignBuilder.buildSignString(HashMap(params), "&$secretKey", false)
        val finalSign = SignUtils.sign(paramsSign)

        // This is a case-sensitive string comparison, so a hash that differs only in letter case
        // fails the check.
        return finalSign == sign
    }

    /**
     * Missing fields are stored as "" for the key and secret, "1" for the login type and 0 for the
     * share type; the login type is stored as a string and turned back into an Int by
     * getTwitterSettings.
     */
    private fun putTwitterSettings(twitterData: JSONObject?, bundle: Bundle) {
        if (twitterData != null) {
            val consumerKey = twitterData.optString("twConsumerKey", "")
            val consumerSecret = twitterData.optString("twConsumerSecret", "")
            val isTwitterShareBySystem = twitterData.optInt("isTwitterShareBySystem", 0)
            val twLoginType = twitterData.optString("twLoginType", "1")

            bundle.putString("TWITTER_CONSUMER_KEY", consumerKey)
            bundle.putString("TWITTER_CONSUMER_SECRET", consumerSecret)
            bundle.putString("TWITTER_LOGIN_TYPE", twLoginType)
            bundle.putInt("TWITTER_SHARE_TYPE", isTwitterShareBySystem)
        }
    }

    fun getTwitterSettings(context: Context?) : TwitterSettings {
        val consumerKey = settingsStore.getString(context, "TWITTER_CONSUMER_KEY", "")
        val consumerSecret = settingsStore.getString(context, "TWITTER_CONSUMER_SECRET", "")
        // Empty or absent gives null through ifEmpty and then the default 1; a stored "2" gives 2.
        val loginType = settingsStore.getString(context, "TWITTER_LOGIN_TYPE", "")?.ifEmpty { null }?.toInt() ?: 1
        val shareType = settingsStore.getInt(context, "TWITTER_SHARE_TYPE", 0)

        return TwitterSettings(consumerKey = consumerKey, consumerSecret = consumerSecret, twLoginType = loginType, isTwitterShareBySystem = shareType)
    }

    /**
     * Only the login type is taken, under FACEBOOK_LOGIN_TYPE, with "1" when the field is absent.
     */
    private fun putFacebookSettings(fbData: JSONObject?, bundle: Bundle) {
        if (fbData != null) {
            val fbLoginType = fbData.optString("fbLoginType", "1")

            bundle.putString("FACEBOOK_LOGIN_TYPE", fbLoginType)
        }
    }

    /**
     * Both string fields are returned empty; only the login type comes from the store, using the
     * same rule as Twitter, where "" gives 1 and "2" gives 2.
     */
    fun getFacebookSettings(context: Context?): FacebookSettings {
        val fbLoginType = settingsStore.getString(context, "FACEBOOK_LOGIN_TYPE", "")?.ifEmpty { null }?.toInt() ?: 1
        return FacebookSettings("", "", fbLoginType)
    }

    /**
     * A direct pass-through to the store; getRiverSdkSettings reads every SDK key through it.
     */
    fun getString(context: Context?, key: String, defaultVal: String?): String? {
        return settingsStore.getString(context, key, defaultVal)
    }

    /**
     * Every field is read with optString and a default of "", so an absent field is saved as an
     * empty string. Several JSON names differ from their bundle keys, e.g. showKoreanPreLoginView
     * becomes RIVERSDK_SHOW_PRE_LOGIN_VIEW and sdkSecurityLevel becomes RIVERSDK_SECURITY_LEVEL.
     */
    private fun putRiverSdkSettings(sdkData: JSONObject?, bundle: Bundle) {
        if (sdkData != null) {

            val allowCloseLoginView = sdkData.optString("allowCloseLoginView", "")
            val showSDKLoginCloseBtn = sdkData.optString("showSDKLoginCloseBtn", "")
            val showLogo = sdkData.optString("showSDKLogo", "")
            val openSDKUpdate = sdkData.optString("openSDKUpdate", "")
            val userMode = sdkData.optString("userMode", "")
            val thirdLoginList = sdkData.optString("thirdLoginList", "")
            val thirdShareList = sdkData.optString("thirdShareList", "")
            val phoneAreaCodeList = sdkData.optString("phoneAreaCodeList", "")
            val showPreLoginView = sdkData.optString("showKoreanPreLoginView", "")
            val showWelcomeDialog = sdkData.optString("showWelcomeDialog", "")
            val showBillingErrorDialog = sdkData.optString("showBillingErrorDialog", "")
            val appLanguage = sdkData.optString("appLanguage", "")
            val playPointsProductIds = sdkData.optString("playPointsProductIds", "")
            val giftCardProductIds = sdkData.optString("giftCardProductIds", "")
            val koreanAgeLevel = sdkData.optString("koreanAgeLevel", "")
            val preRegisterProductId = sdkData.optString("preRegisterProductId", "")
            val userCenterTag = sdkData.optString("userCenterTag", "")
            val brandSLD = sdkData.optString("brandSLD", "")
            val brandTLD = sdkData.optString("brandTLD", "")
            val blockNetReportUrlPathList = sdkData.optString("blockNetReportUrlPathList", "")
            val allowNetReportUrlPathList = sdkData.optString("allowNetReportUrlPathList", "")
            val showNotificationDialog = sdkData.optString("showNotificationDialog", "")

            val collectPPAction = sdkData.optString("collectPPAction", "")
            val securityLevel = sdkData.optString("sdkSecurityLevel", "")

            val openProductCache = sdkData.optString("openProductCache", "")
            val productMemoCacheExpiredTime = sdkData.optString("productMemoCacheExpiredTime", "")
            val productFileCacheExpiredTime = sdkData.optString("productFileCacheExpiredTime", "")
            val sdkUseParamsEncrypt = sdkData.optString("sdkUseParamsEncrypt", "")

            val purchaseMode = sdkData.optString("purchaseMode", "")
            val iaaConfig = sdkData.optString("iaaConfig", "")
            val openWebPreload = sdkData.optString("openWebPreload", "")
            val sdkFpConfig = sdkData.optString("sdkFpConfig", "")
            val sdkNetworkLatencyReport = sdkData.optString("sdkNetworkLatencyReport", "")
            val sdkNetworkLatencyStatistic = sdkData.optString("sdkNetworkLatencyStatistic", "")
            val googleLoginLib = sdkData.optString("googleLoginLib", "")

            bundle.putString("RIVERSDK_ALLOW_CLOSE_LOGIN_VIEW", allowCloseLoginView)
            bundle.putString("RIVERSDK_SHOW_SDK_LOGIN_CLOSE_BTN", showSDKLoginCloseBtn)
            bundle.putString("RIVERSDK_SHOW_SDK_LOGO", showLogo)
            bundle.putString("RIVERSDK_SHOW_BILLING_ERROR_DIALOG", showBillingErrorDialog)
            bundle.putString("RIVERSDK_OPEN_SDK_UPDATE", openSDKUpdate)
            bundle.putString("RIVERSDK_USER_MODE", userMode)
            // 保存语言
            bundle.putString("RIVERSDK_APP_LANGUAGE", appLanguage)
            bundle.putString("RIVERSDK_THIRD_LOGIN_LIST", thirdLoginList)
            bundle.putString("RIVERSDK_THIRD_SHARE_LIST", thirdShareList)
            bundle.putString("RIVERSDK_AREA_CODE_LIST", phoneAreaCodeList)
            bundle.putString("RIVERSDK_SHOW_PRE_LOGIN_VIEW", showPreLoginView)
            bundle.putString("RIVERSDK_SHOW_WELCOME_DIALOG", showWelcomeDialog)
            bundle.putString("RIVERSDK_PLAYPOINTS_PRODUCTIDS", playPointsProductIds)
            bundle.putString("RIVERSDK_GIFTCARD_PRODUCTIDS", giftCardProductIds)
            bundle.putString("RIVERSDK_PREREGISTER_PRODUCTID", preRegisterProductId)
            bundle.putString("RIVERSDK_KOREA_AGE_LEVEL", koreanAgeLevel)
            bundle.putString("RIVERSDK_USERCENTER_TAG", userCenterTag)
            bundle.putString("RIVERSDK_BRAND_TLD", brandTLD)
            bundle.putString("RIVERSDK_BRAND_SLD", brandSLD)

            // The JSON fields blockNetReportUrlPathList and allowNetReportUrlPathList are stored
            // under the EVENT_REPORT key names, which getRiverSdkSettings reads back.
            bundle.putString("RIVERSDK_EVENT_REPORT_BLOCK_URL_PATHS", blockNetReportUrlPathList)
            bundle.putString("RIVERSDK_EVENT_REPORT_ALLOW_URL_PATHS", allowNetReportUrlPathList)
            bundle.putString("RIVERSDK_SHOW_NOTIFICATION_DIALOG", showNotificationDialog)
            bundle.putString("RIVERSDK_COLLECT_PPACTION", collectPPAction)
            bundle.putString("RIVERSDK_SECURITY_LEVEL", securityLevel)

            bundle.putString("RIVERSDK_PURCHASE_MODE", purchaseMode)
            bundle.putString("RIVERSDK_OPEN_PRODUCT_CACHE", openProductCache)
            bundle.putString("RIVERSDK_PRODUCT_CACHE_MEMO_EXPIRED_TIME", productMemoCacheExpiredTime)
            bundle.putString("RIVERSDK_PRODUCT_CACHE_FILE_EXPIRED_TIME", productFileCacheExpiredTime)
            bundle.putString("RIVERSDK_SDK_USE_PARAMS_ENCRYPT", sdkUseParamsEncrypt)

            // The JSON field iaaConfig is saved under RIVERSDK_SDK_IAA_CONFIG and returned as
            // sdkIAAConfig.
            bundle.putString("RIVERSDK_SDK_IAA_CONFIG", iaaConfig)
            bundle.putString("RIVERSDK_OPEN_WEB_PRELOAD", openWebPreload)

            bundle.putString("RIVERSDK_SDK_FP_CONFIG", sdkFpConfig)
            bundle.putString("RIVERSDK_SDK_NETWORK_LATENCY_REPORT", sdkNetworkLatencyReport)
            bundle.putString("RIVERSDK_SDK_NETWORK_LATENCY_STATISTIC", sdkNetworkLatencyStatistic)
            bundle.putString("RIVERSDK_GOOGLE_LOGIN_LIB", googleLoginLib)
        }
    }

    /**
     * Rebuilds the SDK settings from the stored strings. Only the three list fields are parsed;
     * every other value is passed on as the raw stored string, empty when it was never saved.
     */
    fun getRiverSdkSettings(context: Context?): RiverSDKSettings {

        val thirdLoginList = getString(context, "RIVERSDK_THIRD_LOGIN_LIST", "")
        val thirdShareList = getString(context, "RIVERSDK_THIRD_SHARE_LIST", "")
        val phoneAreaCodeList = getString(context, "RIVERSDK_AREA_CODE_LIST", "")
        val userMode = getString(context, "RIVERSDK_USER_MODE", "")
        val appLanguage = getString(context, "RIVERSDK_APP_LANGUAGE", "")

        // A plain comma split with no trimming: "a,b" gives [a, b], "a," gives [a, ""] and null or
        // "" gives an empty list.
        val thirdLoginListParse = if (thirdLoginList.isNullOrEmpty()) ArrayList<String>() else thirdLoginList.split(",").toMutableList()
        val thirdShareListParse = if (thirdShareList.isNullOrEmpty()) ArrayList<String>() else thirdShareList.split(",").toMutableList()
        val phoneAreaCodeListParse = if (phoneAreaCodeList.isNullOrEmpty()) ArrayList<String>() else phoneAreaCodeList.split(",").toMutableList()
        val showLogo = getString(context, "RIVERSDK_SHOW_SDK_LOGO", "")
        val showWelcomeDialog = getString(context, "RIVERSDK_SHOW_WELCOME_DIALOG", "")
        val showBillingErrorDialog = getString(context, "RIVERSDK_SHOW_BILLING_ERROR_DIALOG", "")
        val showPreLoginView = getString(context, "RIVERSDK_SHOW_PRE_LOGIN_VIEW", "")
        val openSDKUpdate = getString(context, "RIVERSDK_OPEN_SDK_UPDATE", "")

        val playPointsProductIds = getString(context, "RIVERSDK_PLAYPOINTS_PRODUCTIDS", "")
        val preRegisterProductId = getString(context, "RIVERSDK_PREREGISTER_PRODUCTID", "")
        val giftCardProductIds = getString(context, "RIVERSDK_GIFTCARD_PRODUCTIDS", "")
        val userCenterTag = getString(context, "RIVERSDK_USERCENTER_TAG", "")
        val koreanAgeLevel = getString(context, "RIVERSDK_KOREA_AGE_LEVEL", "")
        val allowCloseLoginView = getString(context, "RIVERSDK_ALLOW_CLOSE_LOGIN_VIEW", "")
        val showSDKLoginCloseBtn = getString(context, "RIVERSDK_SHOW_SDK_LOGIN_CLOSE_BTN", "")

        val openWebPreload = getString(context, "RIVERSDK_OPEN_WEB_PRELOAD", "")
        val brandSLD = getString(context, "RIVERSDK_BRAND_SLD", "")
        val brandTLD = getString(context, "RIVERSDK_BRAND_TLD", "")
        val showNotificationDialog = getString(context, "RIVERSDK_SHOW_NOTIFICATION_DIALOG", "")

        val allowNetReportUrlPathList = getString(context, "RIVERSDK_EVENT_REPORT_ALLOW_URL_PATHS", "")
        val blockNetReportUrlPathList = getString(context, "RIVERSDK_EVENT_REPORT_BLOCK_URL_PATHS", "")
        val collectPPAction = getString(context, "RIVERSDK_COLLECT_PPACTION", "")
        val securityLevel = getString(context, "RIVERSDK_SECURITY_LEVEL", "")
        val openProductCache = getString(context, "RIVERSDK_OPEN_PRODUCT_CACHE", "")
        val productMemoCacheExpiredTime = getString(context, "RIVERSDK_PRODUCT_CACHE_MEMO_EXPIRED_TIME", "")
        val productFileCacheExpiredTime = getString(context, "RIVERSDK_PRODUCT_CACHE_FILE_EXPIRED_TIME", "")
        val sdkUseParamsEncrypt = getString(context, "RIVERSDK_SDK_USE_PARAMS_ENCRYPT", "")
        val purchaseMode = getString(context, "RIVERSDK_PURCHASE_MODE", "")
        val iaaConfig = getString(context, "RIVERSDK_SDK_IAA_CONFIG", "")

        val sdkFpConfig = getString(context, "RIVERSDK_SDK_FP_CONFIG", "")
        val sdkNetworkLatencyReport = getString(context, "RIVERSDK_SDK_NETWORK_LATENCY_REPORT", "")
        val sdkNetworkLatencyStatistic = getString(context, "RIVERSDK_SDK_NETWORK_LATENCY_STATISTIC", "")
        val googleLoginLib = getString(context, "RIVERSDK_GOOGLE_LOGIN_LIB", "")
        // Named arguments are used, so the order of parameters in RiverSDKSettings does not matter
        // here; some names differ from the local ones, e.g. koreanAgeLevel becomes koreaAgeLevel.
        return RiverSDKSettings(allowCloseLoginView = allowCloseLoginView, showSDKLoginCloseBtn = showSDKLoginCloseBtn,
                showSDKLogo = showLogo, showBillingErrorDialog = showBillingErrorDialog, openSDKUpdate = openSDKUpdate, showWelcomeDialog = showWelcomeDialog, openWebPreload = openWebPreload,
                userMode = userMode, appLanguage = appLanguage, thirdLoginList = thirdLoginListParse, thirdShareList = thirdShareListParse, phoneAreaCodeList = phoneAreaCodeListParse, showPreLoginView = showPreLoginView,
                showNotificationDialog = showNotificationDialog,
                playPointsProductIds = playPointsProductIds, giftCardProductIds = giftCardProductIds, preRegisterProductId = preRegisterProductId, koreaAgeLevel = koreanAgeLevel, brandTLD = brandTLD, brandSLD = brandSLD, userCenterTag = userCenterTag,
                reportEventBlockUrlPaths = blockNetReportUrlPathList, reportEventAllowUrlPaths = allowNetReportUrlPathList,
                collectPPAction = collectPPAction, securityLevel = securityLevel, purchaseMode = purchaseMode,
                openProductCache = openProductCache, productMemoCacheExpiredTime = productMemoCacheExpiredTime, productFileCacheExpiredTime = productFileCacheExpiredTime, sdkUseParamsEncrypt = sdkUseParamsEncrypt, sdkIAAConfig = iaaConfig,
                sdkFpConfig = sdkFpConfig,
                sdkNetworkLatencyReport = sdkNetworkLatencyReport, sdkNetworkLatencyStatistic = sdkNetworkLatencyStatistic, googleLoginLib = googleLoginLib)
    }
}
