/*
 * Builds the submit and deliver parameter maps and endpoint URLs for this store's purchase flow.
 * The class is open, so a subclass can override any of the four methods to change the request.
 * Each parameter method reads the secret key, game id and a fresh timestamp from SDKInformation's
 * game config, signs a fixed concatenation of selected values with SignUtils, and stores the
 * result under sign. It then adds the plain parameters and merges ext last. Fields outside the
 * concatenation, and all ext entries, travel unsigned.
 */
package com.lanrato.riversdk.globalpurchase

import android.os.Bundle
import com.lanrato.riversdk.annotation.PublicApi
import com.lanrato.riversdk.global2.EndpointUrls
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.purchase.PurchaseRequestUtils
import com.lanrato.riversdk.sign.SignUtils
import com.lanrato.riversdk.utils.TimeUtils

/**
 * 同步型 交互逻辑 Purchase Request Utils
 * @desc 服务器参数封装，支持外部定制修改Request参数
 */
@PublicApi
open class GooglePlayPurchaseRequestUtils : PurchaseRequestUtils {
    /**
     * The signed text is secretKey, gameId, serverId, loginAccount, productId, cpOrderId,
     * priceMicros, currencyCode and timestamp with no separator. For example, K, g1, s2, a, p, o5,
     * 990000, USD and 100 give "Kg1s2apo5990000USD100". cpProductId is also sent, but it is not
     * signed.
     */
    override fun getSubmitParams(
        purchaseInfo: PurchaseInfo,
        productDetails: PurchaseProductDetails,
        ext: Bundle?
    ): Map<String, String> {
        LogHelper.d(
            "GPSyncPurchaseRequestUtils",
            "getSubmitParams purchaseInfo=$purchaseInfo productDetails=$productDetails ext=$ext"
        )

        // currentTimestamp is read once and reused for both the signed text and the timeStamp
        // entry, so the two match.
        val currentTimestamp = TimeUtils.getTimeStamp()
        val secretKey = SDKInformation.getInstance().gameConfig.getStringData("SECRETKEY")
        val gameId = SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID")

        val requestString = (secretKey + gameId + purchaseInfo.serverId
                + purchaseInfo.loginAccount + purchaseInfo.productId + purchaseInfo.cpOrderId
                + productDetails.priceMicros + productDetails.currencyCode + currentTimestamp
                )

        //准备向服务器请求金额
        val requestParamBundle = Bundle(24)

        // 控制请求参数顺序
        requestParamBundle.putString("timeStamp", currentTimestamp)
        // The sign is computed before any other entry is added, so it depends only on the
        // concatenated string, not on the bundle contents.
        requestParamBundle.putString("sign",
            SignUtils.sign(requestString)
        )
        requestParamBundle.putString("productId", purchaseInfo.productId)
        requestParamBundle.putString("serverId", purchaseInfo.serverId)
        requestParamBundle.putString("roleId", purchaseInfo.roleId)
        requestParamBundle.putString("roleName", purchaseInfo.roleName)
        requestParamBundle.putString("roleLevel", purchaseInfo.roleLevel)
        requestParamBundle.putString("cpOrderId", purchaseInfo.cpOrderId)
        requestParamBundle.putString("cpProductId", purchaseInfo.cpProductId)
        requestParamBundle.putString("remark", purchaseInfo.remark)
        requestParamBundle.putString("channelSource", purchaseInfo.channelSource)
        requestParamBundle.putString("loginAccount", purchaseInfo.loginAccount)
        requestParamBundle.putString("userId", purchaseInfo.userId)
        requestParamBundle.putString("localMoney", productDetails.priceMicros)
        requestParamBundle.putString("localCurrency", productDetails.currencyCode)
        requestParamBundle.putString("gameId", gameId)
        // gameCode is read straight from the config here and is not part of the signed text.
        requestParamBundle.putString(
            "gameCode",
            SDKInformation.getInstance().gameConfig.getStringData("GAMECODE")
        )
        // Any non-null ext is merged, empty or not. Entries with built-in names replace the values
        // above, including sign.
        if (null != ext) {
            requestParamBundle.putAll(ext)
        }

        return RequestEntity.obtain(requestParamBundle)
    }

    override fun getSubmitURL(platform: Platform?): String {
        LogHelper.d("GPSyncPurchaseRequestUtils", "getSubmitURL platform=$platform")

        return EndpointUrls.googlePlaySubmitUrl
    }

    /**
     * Deliver signs secretKey, originPurchaseData, signature, developerPayload and timestamp. For
     * example, K, {d}, s, p1 and 100 give "K{d}sp1100". This method also sends gameId and
     * gameCode, neither of which is signed.
     */
    override fun getDeliverParams(
        purchaseInfo: PurchaseInfo?,
        purchaseData: StorePurchaseData,
        ext: Bundle?
    ): Map<String, String> {
        LogHelper.d(
            "GPSyncPurchaseRequestUtils",
            "getDeliverParams purchaseInfo=$purchaseInfo purchaseData=$purchaseData ext=$ext"
        )
        val currentTimestamp = TimeUtils.getTimeStamp()
        val secretKey = SDKInformation.getInstance().gameConfig.getStringData("SECRETKEY")
        val purchaseDataStr = purchaseData.originPurchaseData
        val dataSignature = purchaseData.signature
        // Declared nullable. In the + chain, a null payload becomes the text null in the signed
        // string, while the orderId entry itself is stored as null.
        val orderId: String? = purchaseData.developerPayload

        val requestString = secretKey + purchaseDataStr + dataSignature + orderId + currentTimestamp

        // 24 is an initial capacity only; more keys simply grow the Bundle.
        val requestParamBundle = Bundle(24)

        // 控制请求参数顺序
        requestParamBundle.putString("timeStamp", currentTimestamp)
        requestParamBundle.putString("sign",
            SignUtils.sign(requestString)
        )
        requestParamBundle.putString("purchaseData", purchaseDataStr)
        requestParamBundle.putString("dataSignature", dataSignature)
        requestParamBundle.putString("orderId", orderId)
        requestParamBundle.putString(
            "gameId",
            SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID")
        )
        requestParamBundle.putString(
            "gameCode",
            SDKInformation.getInstance().gameConfig.getStringData("GAMECODE")
        )

        // With a null purchaseInfo, the map still carries timeStamp, sign, purchaseData,
        // dataSignature, orderId, gameId, gameCode and ext entries.
        if (purchaseInfo != null) {
            requestParamBundle.putString("loginAccount", purchaseInfo.loginAccount)
            requestParamBundle.putString("isReward", purchaseInfo.isReward)
            requestParamBundle.putString("userId", purchaseInfo.userId)
            requestParamBundle.putString("serverId", purchaseInfo.serverId)
            requestParamBundle.putString("roleName", purchaseInfo.roleName)
            requestParamBundle.putString("roleId", purchaseInfo.roleId)
            requestParamBundle.putString("roleLevel", purchaseInfo.roleLevel)
            requestParamBundle.putString("productId", purchaseInfo.productId)
            requestParamBundle.putString("remark", purchaseInfo.remark)
            requestParamBundle.putString("cpOrderId", purchaseInfo.cpOrderId)
            requestParamBundle.putString("cpProductId", purchaseInfo.cpProductId)
            requestParamBundle.putString("channelSource", purchaseInfo.channelSource)
        }

        //加入扩展参数
        if (null != ext) {
            // Because ext is merged last, an ext key such as sign or orderId overrides the value
            // computed above.
            requestParamBundle.putAll(ext)
        }

        return RequestEntity.obtain(requestParamBundle)
    }

    /**
     * The platform argument is logged but does not affect the URL.
     */
    override fun getDeliverURL(platform: Platform?): String {
        LogHelper.d("GPSyncPurchaseRequestUtils", "getDeliverURL platform=$platform")

        return EndpointUrls.googlePlayDeliverUrl
    }
}
