/*
 * Builds the parameter maps that the SDK's web pages and store requests are opened with.
 * getPublicParams assembles the shared device, game, role and login fields into a Bundle, and each
 * entry point adds its own keys and a "url" target before RequestEntity.obtain turns the Bundle
 * into a map. Several entry points take a second pass: they pass the first map through
 * WebViewUtil.parseMap2URLString and hand that string to buildLoginBundle as the forward target,
 * so the outer map points at a login endpoint and carries the real destination in "forward".
 * Because Bundle.putString replaces an existing key, later puts decide which value is sent.
 */
package com.lanrato.riversdk.urlparams

import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.captcha.model.UserBindInfo
import com.lanrato.riversdk.appdata.AppInfoProvider
import com.lanrato.riversdk.sign.SignUtils
import com.lanrato.riversdk.utils.StringUtils
import com.lanrato.riversdk.utils.TimeUtils
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.global2.EndpointUrls
import com.lanrato.riversdk.hostdr.HostDRManager

class UrlParams {

    companion object {

        const val STATE_0: Int = 0
        const val STATE_1: Int = 1
        const val STATE_2: Int = 2

        const val STATE_4: Int = 4
        const val STATE_5: Int = 5
        const val STATE_6: Int = 6
        const val STATE_7: Int = 7
        const val STATE_9: Int = 9

        /**
         * Produces a map aimed at the completion endpoint, whose "forward" value carries a
         * public-parameter URL for the write-info page along with a token signed over login name,
         * time and the PASSPORTKEY config value.
         */
        fun getWriterUserInfoMap(context: Context?): Map<String, String> {
            val bundle = getPublicParams()
            val timeStamp = TimeUtils.getTimeStamp()
            val loginName: String? = UserInformation.getInstance().loginAccount
            // Kotlin string concatenation turns a null loginName into the text "null", so the
            // signed source still gets built when no account is stored.
            val source = loginName + timeStamp + SDKInformation.getInstance().gameConfig
                .getStringData("PASSPORTKEY")
            val sign = SignUtils.sign(source)
            bundle.putString("loginName", loginName)
            bundle.putString("token", sign)
            bundle.putString("timeStamp", timeStamp)
            // The trailing "?" is part of the url value itself, before any query text that
            // parseMap2URLString may add.
            bundle.putString("url", EndpointUrls.writeInfoUrl + "?")
            // The inner bundle becomes a string and is wrapped again, so the final map holds
            // completion-login fields with this string as "forward".
            return getCompleteInfoParamsMap(WebViewUtil.parseMap2URLString(RequestEntity.obtain(bundle)))
        }

        /**
         * Starts from the public params and overlays the order fields, so serverId, roleId,
         * roleName and roleLevel from purchaseInfo replace the values taken from UserInformation.
         * If purchaseInfo is null, neither "url" nor any purchase field is set, and only the
         * public params with a fresh timeStamp remain.
         */
        private fun buildPurchaseBundle(url: String?, purchaseInfo: PurchaseInfo?): Bundle {
            val bundle = getPublicParams()
            if (purchaseInfo != null) {
                bundle.putString("url", url)
                bundle.putString("productId", purchaseInfo.productId)
                bundle.putString("serverId", purchaseInfo.serverId)
                bundle.putString("roleId", purchaseInfo.roleId)
                bundle.putString("roleName", purchaseInfo.roleName)
                bundle.putString("roleLevel", purchaseInfo.roleLevel)
                bundle.putString("cpOrderId", purchaseInfo.cpOrderId)
                bundle.putString("cpProductId", purchaseInfo.cpProductId)
                bundle.putString("remark", purchaseInfo.remark)
                bundle.putString("tagCurrency", purchaseInfo.tagCurrency)
                bundle.putString("tagMoney", purchaseInfo.tagMoney)
                bundle.putString("productDesc", purchaseInfo.productDesc)
            }
            // This replaces the timeStamp that getPublicParams wrote, so the value sent is read
            // after the purchase fields are filled.
            bundle.putString("timeStamp", TimeUtils.getTimeStamp())
            return bundle
        }

        /**
         * Adds the fixed "sdk" origin and channel markers, game code, platform and language to the
         * public params. It then wraps the resulting URL string in a direct-login map, so the page
         * opens through the login endpoint and is forwarded on.
         */
        fun getFloatViewMenuMap(context: Context?, bundle: Bundle?): Map<String, String> {
            val params = getPublicParams()
            params.putString("origin", "sdk")
            params.putString(
                "sdkToken",
                SDKInformation.getInstance().gameConfig.getStringData("RiverSDK.DeepLink")
            )
            val gameCode = SDKInformation.getInstance().gameConfig.getStringData("GAMECODE")
            params.putString("gameCode", gameCode)
            params.putString("plat", SDKInformation.getInstance().getPlatform().name)
            params.putString("language", UserInformation.getInstance().appLanguage)
            params.putString("appLanguage", UserInformation.getInstance().appLanguage)
            params.putString("cid", "sdk")
            params.putString("scid", "sdk")
            // A null bundle or a missing "url" entry leaves "url" null in the inner parameters.
            params.putString("url", bundle?.getString("url"))
            val url: String = WebViewUtil.parseMap2URLString(RequestEntity.obtain(params))
            return getDirLoginParamsMap(url)
        }

        /**
         * Puts the same keys with the same sources as getFloatViewMenuMap, so for the same bundle
         * the two return equal maps apart from the time-dependent values.
         */
        fun getNotificationFunctionMap(context: Context?, bundle: Bundle?): Map<String, String> {
            val params = getPublicParams()
            params.putString("origin", "sdk")
            params.putString(
                "sdkToken",
                SDKInformation.getInstance().gameConfig.getStringData("RiverSDK.DeepLink")
            )
            val gameCode = SDKInformation.getInstance().gameConfig.getStringData("GAMECODE")
            params.putString("gameCode", gameCode)
            params.putString("plat", SDKInformation.getInstance().getPlatform().name)
            params.putString("language", UserInformation.getInstance().appLanguage)
            params.putString("appLanguage", UserInformation.getInstance().appLanguage)
            params.putString("cid", "sdk")
            params.putString("scid", "sdk")
            params.putString("url", bundle?.getString("url"))
            val url: String = WebViewUtil.parseMap2URLString(RequestEntity.obtain(params))
            return getDirLoginParamsMap(url)
        }

        /**
         * Reads the current values from the SDKInformation, UserInformation, AppInfoProvider and
         * UserBindInfo singletons on each call, so the result reflects the state at call time. The
         * 24 only sets the Bundle's starting capacity and does not limit how many keys it can
         * hold.
         */
        fun getPublicParams(): Bundle {
            val bundle = Bundle(24)
            bundle.putString("devicePlate", SDKInformation.getInstance().getPlatform().name)
            bundle.putString("gameId", SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID"))
            bundle.putString("serverId", UserInformation.getInstance().serverId)
            bundle.putString("roleId", UserInformation.getInstance().roleId)
            bundle.putString("roleName", UserInformation.getInstance().roleName)
            bundle.putString("roleLevel", UserInformation.getInstance().roleLevel)
            bundle.putString("zone", UserInformation.getInstance().appLanguage)
            bundle.putString("country", SDKInformation.getInstance().getCountry())
            val loginName = UserInformation.getInstance().loginAccount
            // "userName" holds the account with every "MVFN:" occurrence removed, while
            // "loginAccount" below keeps the unmodified value.
            bundle.putString("userName", loginName.replace("MVFN:", ""))
            bundle.putString("apps", AppInfoProvider.getInstance().getApps())
            bundle.putString("gpid", SDKInformation.getInstance().gpid)
            bundle.putString("loginUID", UserInformation.getInstance().userId)
            bundle.putString("loginSign", UserInformation.getInstance().loginToken)
            bundle.putString("loginTimestamp", UserInformation.getInstance().loginTimeStamp)
            bundle.putString("loginAccount", loginName)
            bundle.putString("userId", UserInformation.getInstance().userId)
            bundle.putString(
                "sdkToken", SDKInformation
                    .getInstance()
                    .gameConfig
                    .getStringData("RiverSDK.DeepLink")
            )
            bundle.putString("timeStamp", TimeUtils.getTimeStamp())
            bundle.putString("skinBrand", UserBindInfo.channelId)
            bundle.putString("isSupportVideoCompress", "1")
            bundle.putString("isSupportSdkDiagnosis", "1")
            bundle.putString("isSupportSdkShare", "1")
            return bundle
        }

        /**
         * Yields only the URL string built from the public params and the given url, without
         * wrapping it in a login request.
         */
        fun putPublicParams2URL(url: String): String {
            val bundle = getPublicParams()
            bundle.putString("url", url)
            return WebViewUtil.parseMap2URLString(RequestEntity.obtain(bundle))
        }

        // Signed login parameters for the given entry url, optionally forwarding to forwardUrl
        private fun buildLoginBundle(bizPointUrl: String?, forwardUrl: String): Bundle {
            var forwardUrl = forwardUrl
            // The brand-host replacement and the "forward" key both apply only to a non-empty
            // forward target. An empty forwardUrl produces a bundle with no "forward" entry.
            if (StringUtils.isNotEmpty(forwardUrl)) {
                forwardUrl = HostDRManager.getInstance().replaceWithBrandHost(forwardUrl)
            }
            val productId =
                SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID")
            val gameCode =
                SDKInformation.getInstance().gameConfig.getStringData("GAMECODE")
            val secretKey =
                SDKInformation.getInstance().gameConfig.getStringData("SECRETKEY")
            val specifiedLanguage = UserInformation.getInstance().appLanguage
            val serverId: String? = UserInformation.getInstance().serverId
            val timeStamp = TimeUtils.getTimeStamp()

            val loginName = UserInformation.getInstance().loginAccount
            val uid = UserInformation.getInstance().userId
            val token = UserInformation.getInstance().loginToken
            SDKInformation.getInstance().gameConfig.getStringData("PASSPORTKEY")

            val bundle = Bundle(16)
            // signature over user, token, game and time, keyed with the game's secret
            val sign = SignUtils.sign(uid + token + gameCode + timeStamp + secretKey)
            bundle.putString("url", bizPointUrl)
            bundle.putString("loginName", loginName)
            bundle.putString("loginToken", token)
            bundle.putString("uid", uid)
            bundle.putString("sign", sign)
            bundle.putString("timeStamp", timeStamp)
            bundle.putString("zone", specifiedLanguage)
            bundle.putString("serverId", serverId)
            bundle.putString("gameId", productId)
            bundle.putString("gameCode", gameCode)
            // Without this key the login endpoint gets only the signed identity fields and has no
            // page to forward to.
            if (StringUtils.isNotEmpty(forwardUrl)) {
                bundle.putString("forward", forwardUrl)
            }
            return bundle
        }

        /**
         * Login request at the completion endpoint, forwarding to forwardUrl.
         */
        fun getCompleteInfoParamsMap(forwardUrl: String): Map<String, String> {
            return RequestEntity.obtain(buildLoginBundle(EndpointUrls.completionUrl, forwardUrl))
        }

        /**
         * Login request at the direct-login endpoint, forwarding to forwardUrl. The float menu,
         * notification and FAQ flows all pass through here.
         */
        fun getDirLoginParamsMap(forwardUrl: String): Map<String, String> {
            return RequestEntity.obtain(buildLoginBundle(EndpointUrls.dirLoginUrl, forwardUrl))
        }

        /**
         * FAQ page reached through direct login, with the public-parameter FAQ URL as the forward
         * target.
         */
        fun getFAQMap(): Map<String, String> {
            val bundle = getPublicParams()
            bundle.putString("url", EndpointUrls.getFaqUrl())
            val params = WebViewUtil.parseMap2URLString(RequestEntity.obtain(bundle))
            return getDirLoginParamsMap(params)
        }

        /**
         * Same public params and FAQ url as getFAQMap, returned directly with no login wrapping or
         * signature.
         */
        fun getFAQMapWithoutLogin(): Map<String, String> {
            val bundle = getPublicParams()
            bundle.putString("url", EndpointUrls.getFaqUrl())
            return RequestEntity.obtain(bundle)
        }

        /**
         * Records an "open" user-center event before building, so the event is tracked on each
         * call even if the caller never shows the page.
         */
        fun getUserCenterMap(host: String?): Map<String, String> {
            RiverDataMonitor.getInstance().trackUserCenter("open")
            val bundle = getPublicParams()
            // The settings come from the application context held by RiverSDKApplicationProxy, not
            // from a caller-supplied context. "customTag" is added only when the stored tag is
            // non-empty.
            val settings = UserBindInfo.loadSettings(RiverSDKApplicationProxy.getContext())
            val tag = settings.userCenterTag
            if (StringUtils.isNotEmpty(tag)) {
                bundle.putString("customTag", tag)
            }
            // This overwrites the public-params timeStamp with one taken after the settings load.
            // "url" is the caller's host and may be null.
            bundle.putString("timeStamp", TimeUtils.getTimeStamp())
            bundle.putString("url", host)
            bundle.putString("originUserType", getUserTypeIndex().toString())
            return RequestEntity.obtain(bundle)
        }

        fun getRechargeParams(context: Context?, purchaseBundle: Bundle?): Map<String, String> {
            // A missing "purchase_info" entry, or one that is not a PurchaseInfo, becomes null
            // through the safe cast, and the map then has no store url and no order fields.
            val bundle = buildPurchaseBundle(
                EndpointUrls.getStorePayUrl(),
                purchaseBundle?.getSerializable("purchase_info") as? PurchaseInfo
            )
            return RequestEntity.obtain(bundle)
        }

        fun getSelectRechargeParams(context: Context?, purchaseBundle: Bundle?): Map<String, String> {
            val bundle = buildPurchaseBundle(
                EndpointUrls.getStoreSelectUrl(),
                purchaseBundle?.getSerializable("purchase_info") as? PurchaseInfo
            )
            return RequestEntity.obtain(bundle)
        }

        /**
         * Unlike putPublicParams2URL, no public params are added. Only "url" and the caller's
         * entries are included.
         */
        fun putParams2URL(url: String, params: Bundle?): String {
            val bundle = Bundle()
            bundle.putString("url", url)
            if (params != null) {
                // putAll runs after "url" is set, so a params Bundle that has its own "url" key
                // replaces the url argument. For example, putParams2URL("a", bundle with url="b")
                // builds from url "b".
                bundle.putAll(params)
            }
            return WebViewUtil.parseMap2URLString(RequestEntity.obtain(bundle))
        }

        /**
         * The numeric index of the current user type, sent as "originUserType" in the user-center
         * map.
         */
        private fun getUserTypeIndex(): Int {
            val type = UserInformation.getInstance().curUserType
            return type.index
        }
    }
}
