/*
 * Fetches the SDK's cloud settings from a server with a signed request, checks the signature of
 * the returned data and keeps the values in preferences, then reads them back as typed settings
 * objects. init builds the request and submits it, and its callback hands a successful reply to
 * handleCloudSettings. That method verifies the data with isValidResponse, flattens the Twitter,
 * Facebook and SDK fields into one Bundle, and stores it through prefUtil. The getters read only
 * from that same prefUtil, so they return stored server values only after an init has succeeded.
 * Until then they return defaults: empty strings, empty lists and login type 1.
 */
package com.lanrato.riversdk.core.cloudsettings

import android.content.Context
import android.os.Bundle

import androidx.core.os.bundleOf

import com.lanrato.riversdk.a.PrefUtil
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.cloudsettings.dao.CloudSettingsPrefUtils
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.data.annotation.RiverLogger
import com.lanrato.riversdk.r1.S.ParamUtil
import com.lanrato.riversdk.r1.S.DigestUtil
import com.lanrato.riversdk.r1.a.CommonUtil
import com.lanrato.riversdk.r1.a.CheckUtil
import com.lanrato.riversdk.r1.f.ResultCallback
import com.lanrato.riversdk.b.RequestBuilder
import com.lanrato.riversdk.request.RequestManager

import java.util.HashMap

import org.json.JSONObject

/**
 * 描述：SDK云设置管理类
 *
 */

object SDKCloudSettingsMgr {
    private const val TAG = "SDKCloudSettingsMgr"

    /**
     * Single store shared by the write path in handleCloudSettings and every getter, so the keys
     * written in the save methods must match the keys read in the getters.
     */
    private val prefUtil: PrefUtil = CloudSettingsPrefUtils()

    /**
     * 初始化云设置
     */
    @RiverLogger
    fun init(context: Context, url: String) {
        // The same timestamp goes into both the sign input and the timeStamp parameter, so it is
        // taken once and reused.
        val timeStamp = CommonUtil.timestamp()

        // 组装参数
        val gameCode =
            SDKInformation.getInstance().z().getStringData("GAMECODE")
        // The secret key is never sent; it only feeds the request sign here and is captured for
        // checking the reply's signature later.
        val secretKey =
            SDKInformation.getInstance().z().getStringData("SECRETKEY")
        // Request sign is the digest of the secret key, the value from g(), the game code and the
        // timestamp, concatenated in that order with no separators.
        val sign =
            DigestUtil.digest(secretKey + SDKInformation.getInstance().g() + gameCode + timeStamp)
        // Holds the four request parameters (gameId, gameCode, timeStamp, sign); 5 is only the
        // initial capacity.
        val requestEntity = Bundle(5).apply {
            putString(
                "gameId",
                SDKInformation.getInstance().z().getStringData("PRODUCTID")
            )
            putString("gameCode", gameCode)
            putString("timeStamp", timeStamp)
            putString("sign", sign)
        }

        // 构建Request请求
        val request = RequestBuilder.create().apply {
            setContext(context)
            setType(3)
            setUrl(url)
            setPriority(4)
            setRequestEntity(RequestEntity.obtain(requestEntity))
            setPriority(4)
            // Both callbacks only log or store, and neither returns anything to the caller of
            // init, which has already returned after submit.
            callback = object : ResultCallback<JSONObject> {
                // On a network error nothing is written, so whatever an earlier successful init
                // stored stays in prefUtil.
                override fun callbackError(error: String) {
                    LogHelper.w(TAG, "init net error msg = $error")
                    // 网络接口调用失败不进行存储
                }

                override fun callbackSuccess(result: JSONObject?) {
                    // optInt yields 0 when "result" is missing or not a number, so only an
                    // explicit result of 1 counts as success.
                    if (result != null && result.optInt("result") == 1) {
                        LogHelper.i(TAG, "init success!")
                        // The secretKey captured from init is passed on so the reply can be
                        // checked against the same key that signed the request.
                        handleCloudSettings(context, result, secretKey)
                    } else {
                        LogHelper.w(TAG, "init fail msg = ${result?.optString("msg")}")
                    }
                }
            }
        }
        // The call is asynchronous, so settings are not yet stored when init returns.
        RequestManager.getInstance().submit(request)
    }
    /**
     * 处理云设置数据
     */
    private fun handleCloudSettings(context: Context, result: JSONObject, secretKey: String) {
        // The whole payload is a JSON string nested inside the "data" field, so it is parsed a
        // second time below.
        val mData = result.getString("data")
        if (mData.isNullOrEmpty()) {
            LogHelper.w(TAG, "handleCloudSettings init data is null")
            return
        }
        val data = JSONObject(mData)
        // If the signature check fails, the method returns before anything is saved, so a reply
        // with a bad signature leaves the stored settings unchanged.
        if (!isValidResponse(data, secretKey)) {
            LogHelper.w(TAG, "handleCloudSettings dataJson is invalid!")
            return
        }
        // All three save methods read from the same flat data object and add to this one Bundle,
        // which is then written in a single setBundle call.
        val cloudSettings = bundleOf()
        saveTwitterSettings(data, cloudSettings)
        saveFBSettings(data, cloudSettings)
        saveSdkSettings(data, cloudSettings)
        prefUtil.setBundle(context, cloudSettings)

    }
    /**
     * 校验返回结果
     */
    private fun isValidResponse(dataJson: JSONObject?, secretKey: String): Boolean {
        dataJson?.let { CheckUtil.isNullOrEmpty(it.optString("_sign")) }
        // 校验签名
        val map = CommonUtil.parseMap(dataJson.toString())
        val sign = map.remove("_sign")

        // 拼接接口请求参数摘要
        var paramStr = ParamUtil.build(HashMap(map), "&$secretKey", false)
        return sign == DigestUtil.digest(paramStr)
    }
    /**
     * 保存Twitter登录设置
     */
    private fun saveTwitterSettings(twitterData: JSONObject?, collect: Bundle) {
        // When a field is absent, optString stores an empty string for the key and secret and "1"
        // for the login type. Every key is therefore always written, which replaces older values.
        if (twitterData != null) {
            val twConsumerKey = twitterData.optString("twConsumerKey", "")
            val twConsumerSecret = twitterData.optString("twConsumerSecret", "")
            val twLoginType = twitterData.optString("twLoginType", "1")
            collect.putString("TWITTER_CONSUMER_KEY", twConsumerKey)
            collect.putString("TWITTER_CONSUMER_SECRET", twConsumerSecret)
            collect.putString("TWITTER_LOGIN_TYPE", twLoginType)
        }
    }
    /**
     * 保存FB登录设置
     */
    private fun saveFBSettings(fbData: JSONObject?, collect: Bundle) {
        if (fbData != null) {
            // Only the login type is kept for Facebook; getFacebookSettings fills the app id and
            // client token with empty strings.
            val fbLoginType = fbData.optString("fbLoginType", "1")
            collect.putString("FACEBOOK_LOGIN_TYPE", fbLoginType)
        }
    }
    /**
     * 保存RiverSDK相关设置
     */
    private fun saveSdkSettings(sdkData: JSONObject?, collect: Bundle) {
        if (sdkData != null) {
            // Every SDK field defaults to an empty string when absent. The getters treat an empty
            // string as "not set", for example by turning the two list fields into empty lists.
            val allowCloseLoginView = sdkData.optString("allowCloseLoginView", "")
            val showSDKLoginCloseBtn = sdkData.optString("showSDKLoginCloseBtn", "")
            val showSDKLogo = sdkData.optString("showSDKLogo", "")
            val showBillingErrorDialog = sdkData.optString("showBillingErrorDialog", "")
            val openSDKUpdate = sdkData.optString("openSDKUpdate", "")
            val userMode = sdkData.optString("userMode", "")
            val appLanguage = sdkData.optString("appLanguage", "")
            val thirdLoginList = sdkData.optString("thirdLoginList", "")
            val areaCodeList = sdkData.optString("phoneAreaCodeList", "")
            val showKoreanPreLoginView = sdkData.optString("showKoreanPreLoginView", "")
            val showWelcomeDialog = sdkData.optString("showWelcomeDialog", "")
            val playPointsProductIds = sdkData.optString("playPointsProductIds", "")
            val giftCardProductIds = sdkData.optString("giftCardProductIds", "")
            val preRegisterProductId = sdkData.optString("preRegisterProductId", "")
            val koreanAgeLevel = sdkData.optString("koreanAgeLevel", "")
            val userCenterTag = sdkData.optString("userCenterTag", "")
            val brandSld = sdkData.optString("brandSLD", "")
            val brandTld = sdkData.optString("brandTLD", "")
            val blockNetReportUrlPathList = sdkData.optString("blockNetReportUrlPathList", "")
            val allowNetReportUrlPathList = sdkData.optString("allowNetReportUrlPathList", "")
            val showNotificationDialog = sdkData.optString("showNotificationDialog", "")
            val collectPPAction = sdkData.optString("collectPPAction", "")
            val sdkSecurityLevel = sdkData.optString("sdkSecurityLevel", "")
            val openProductCache = sdkData.optString("openProductCache", "")
            // The JSON names (productMemoCacheExpiredTime, productFileCacheExpiredTime) differ in
            // word order from the local names and from the preference keys written below.
            val productCacheMemoExpiredTime =
                sdkData.optString("productMemoCacheExpiredTime", "")// 产品信息缓存内存过期时间
            val productCacheFileExpiredTime =
                sdkData.optString("productFileCacheExpiredTime", "")// 产品信息缓存文件过期时间
            val sdkUseParamsEncrypt = sdkData.optString("sdkUseParamsEncrypt", "")
            val purchaseMode = sdkData.optString("purchaseMode", "")
            val iaaConfig = sdkData.optString("iaaConfig", "")

            // Each preference key here must be read back under the same name in
            // getRiverSDKSettings, since the two methods share the keys only by string.
            collect.putString("RIVERSDK_ALLOW_CLOSE_LOGIN_VIEW", allowCloseLoginView)
            collect.putString("RIVERSDK_SHOW_SDK_LOGIN_CLOSE_BTN", showSDKLoginCloseBtn)
            collect.putString("RIVERSDK_SHOW_SDK_LOGO", showSDKLogo)
            collect.putString("RIVERSDK_SHOW_BILLING_ERROR_DIALOG", showBillingErrorDialog)
            collect.putString("RIVERSDK_OPEN_SDK_UPDATE", openSDKUpdate)
            collect.putString("RIVERSDK_USER_MODE", userMode)
            collect.putString("RIVERSDK_APP_LANGUAGE", appLanguage)
            collect.putString("RIVERSDK_THIRD_LOGIN_LIST", thirdLoginList)
            collect.putString("RIVERSDK_AREA_CODE_LIST", areaCodeList)
            collect.putString("RIVERSDK_SHOW_PRE_LOGIN_VIEW", showKoreanPreLoginView)
            collect.putString("RIVERSDK_SHOW_WELCOME_DIALOG", showWelcomeDialog)
            collect.putString("RIVERSDK_PLAYPOINTS_PRODUCTIDS", playPointsProductIds)
            collect.putString("RIVERSDK_GIFTCARD_PRODUCTIDS", giftCardProductIds)
            collect.putString("RIVERSDK_PREREGISTER_PRODUCTID", preRegisterProductId)
            collect.putString("RIVERSDK_KOREA_AGE_LEVEL", koreanAgeLevel)
            collect.putString("RIVERSDK_USERCENTER_TAG", userCenterTag)
            collect.putString("RIVERSDK_BRAND_TLD", brandTld)
            collect.putString("RIVERSDK_BRAND_SLD", brandSld)
            collect.putString("RIVERSDK_EVENT_REPORT_BLOCK_URL_PATHS", blockNetReportUrlPathList)
            collect.putString("RIVERSDK_EVENT_REPORT_ALLOW_URL_PATHS", allowNetReportUrlPathList)
            collect.putString("RIVERSDK_SHOW_NOTIFICATION_DIALOG", showNotificationDialog)
            collect.putString("RIVERSDK_COLLECT_PPACTION", collectPPAction)
            collect.putString("RIVERSDK_SECURITY_LEVEL", sdkSecurityLevel)
            collect.putString("RIVERSDK_OPEN_PRODUCT_CACHE", openProductCache)
            collect.putString("RIVERSDK_PRODUCT_CACHE_MEMO_EXPIRED_TIME", productCacheMemoExpiredTime)
            collect.putString("RIVERSDK_PRODUCT_CACHE_FILE_EXPIRED_TIME", productCacheFileExpiredTime)
            collect.putString("RIVERSDK_SDK_USE_PARAMS_ENCRYPT", sdkUseParamsEncrypt)
            collect.putString("RIVERSDK_PURCHASE_MODE", purchaseMode)
            collect.putString("RIVERSDK_SDK_IAA_CONFIG", iaaConfig)
        }
    }
    /**
     * 获取Facebook登录设置
     */
    fun getFacebookSettings(context: Context?): FacebookSettings {
        // An empty or missing value gives login type 1. Any other value goes through toInt, so for
        // example "2" gives 2, and a non-numeric stored string would make toInt throw.
        val fbLoginType = getStringSettings(context, "FACEBOOK_LOGIN_TYPE", "")
        return FacebookSettings(
            "", "",
            fbLoginType.takeIf { it.isNotEmpty() }?.toInt() ?: 1
        )
    }
    /**
     * 获取Twitter登录设置
     */
    fun getTwitterSettings(context: Context?): TwitterSettings {
        // A missing key and secret come back as empty strings, which is also what is stored when
        // the server omits them.
        val twConsumerKey = getStringSettings(context, "TWITTER_CONSUMER_KEY", "")
        val twConsumerSecret =
            getStringSettings(context, "TWITTER_CONSUMER_SECRET", "")
        // Parsed the same way as the Facebook type: "" gives 1, and "3" gives 3.
        val twLoginType = getStringSettings(context, "TWITTER_LOGIN_TYPE", "")
        return TwitterSettings(
            twConsumerKey, twConsumerSecret,
            twLoginType.takeIf { it.isNotEmpty() }?.toInt() ?: 1
        )
    }
    /**
     * 获取RiverSDK相关设置
     */
    fun getRiverSDKSettings(context: Context?): RiverSDKSettings {
        val allowCloseLoginView =
            getStringSettings(context, "RIVERSDK_ALLOW_CLOSE_LOGIN_VIEW","")
        val showSDKLoginCloseBtn =
            getStringSettings(context, "RIVERSDK_SHOW_SDK_LOGIN_CLOSE_BTN","")
        val showSDKLogo = getStringSettings(context, "RIVERSDK_SHOW_SDK_LOGO","")
        val showBillingErrorDialog =
            getStringSettings(context, "RIVERSDK_SHOW_BILLING_ERROR_DIALOG","")
        val openSDKUpdate = getStringSettings(context, "RIVERSDK_OPEN_SDK_UPDATE","")
        val userMode = getStringSettings(context, "RIVERSDK_USER_MODE","")
        val appLanguage = getStringSettings(context, "RIVERSDK_APP_LANGUAGE","")
        // The empty check matters because "".split(",") gives a one-element list [""], while here
        // empty gives an empty list. For example, "a,b" gives ["a", "b"].
        val thirdLoginList =
            getStringSettings(context, "RIVERSDK_THIRD_LOGIN_LIST","").takeIf { it.isNotEmpty() }
        val areaCodeList =
            getStringSettings(context, "RIVERSDK_AREA_CODE_LIST","").takeIf { it.isNotEmpty() }
        val showKoreanPreLoginView =
            getStringSettings(context, "RIVERSDK_SHOW_PRE_LOGIN_VIEW","")
        val showWelcomeDialog =
            getStringSettings(context, "RIVERSDK_SHOW_WELCOME_DIALOG","")
        val playPointsProductIds =
            getStringSettings(context, "RIVERSDK_PLAYPOINTS_PRODUCTIDS","")
        val giftCardProductIds =
            getStringSettings(context, "RIVERSDK_GIFTCARD_PRODUCTIDS","")
        val preRegisterProductId =
            getStringSettings(context, "RIVERSDK_PREREGISTER_PRODUCTID","")
        val koreanAgeLevel = getStringSettings(context, "RIVERSDK_KOREA_AGE_LEVEL","")
        val userCenterTag = getStringSettings(context, "RIVERSDK_USERCENTER_TAG","")
        val brandSld = getStringSettings(context, "RIVERSDK_BRAND_SLD","")
        val brandTld = getStringSettings(context, "RIVERSDK_BRAND_TLD","")
        val showNotificationDialog =
            getStringSettings(context, "RIVERSDK_SHOW_NOTIFICATION_DIALOG","")
        val allowNetReportUrlPathList =
            getStringSettings(context, "RIVERSDK_EVENT_REPORT_ALLOW_URL_PATHS","")
        val blockNetReportUrlPathList =
            getStringSettings(context, "RIVERSDK_EVENT_REPORT_BLOCK_URL_PATHS","")
        val collectPPAction =
            getStringSettings(context, "RIVERSDK_COLLECT_PPACTION","")
        val sdkSecurityLevel =
            getStringSettings(context, "RIVERSDK_SECURITY_LEVEL","")
        val openProductCache =
            getStringSettings(context, "RIVERSDK_OPEN_PRODUCT_CACHE","")
        val productCacheMemoExpiredTime =
            getStringSettings(context, "RIVERSDK_PRODUCT_CACHE_MEMO_EXPIRED_TIME","")
        val productCacheFileExpiredTime =
            getStringSettings(context, "RIVERSDK_PRODUCT_CACHE_FILE_EXPIRED_TIME","")
        val sdkUseParamsEncrypt =
            getStringSettings(context, "RIVERSDK_SDK_USE_PARAMS_ENCRYPT","")
        val purchaseMode = getStringSettings(context, "RIVERSDK_PURCHASE_MODE","")
        val sdkIaaConfig = getStringSettings(context, "RIVERSDK_SDK_IAA_CONFIG","")

        // Arguments are positional, and their order differs from the read order above. For
        // example, showNotificationDialog comes sixth, and brandTld comes before brandSld. Any
        // change must follow the RiverSDKSettings constructor order.
        return RiverSDKSettings(
            allowCloseLoginView, showSDKLoginCloseBtn, showSDKLogo,
            showBillingErrorDialog, openSDKUpdate, showNotificationDialog,
            userMode, appLanguage, thirdLoginList?.split(",")?.toMutableList() ?: mutableListOf(),
            areaCodeList?.split(",")?.toMutableList() ?: mutableListOf(),
            showKoreanPreLoginView, showWelcomeDialog,
            playPointsProductIds, giftCardProductIds, preRegisterProductId, koreanAgeLevel,
            brandTld, brandSld, userCenterTag,
            blockNetReportUrlPathList, allowNetReportUrlPathList,collectPPAction,
            sdkSecurityLevel, purchaseMode, openProductCache,
            productCacheMemoExpiredTime, productCacheFileExpiredTime, sdkUseParamsEncrypt,
            sdkIaaConfig
        )
    }

    /**
     * 读取String类型配置
     */
    fun getStringSettings(context: Context?, key: String, defaultVal: String?) =
        prefUtil.getString(context, key, defaultVal)

}
