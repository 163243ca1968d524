/*
 * Builds the signed parameter maps and endpoint URLs for the two server calls of a store purchase:
 * a submit call that reports product, role and local price, and a deliver call that forwards the
 * store's purchase record. Each parameter method reads the secret key, game ids and a fresh
 * timestamp from the game config held by SDKInformation. The class keeps no state between calls,
 * so its methods can be called in any order. The submit map is signed over its whole contents
 * through SignBuilder, while the deliver map is signed over a fixed concatenation of store fields.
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
import com.lanrato.riversdk.sign.SignBuilder
import com.lanrato.riversdk.sign.SignUtils
import com.lanrato.riversdk.utils.TimeUtils

@PublicApi
class AptoidePurchaseRequestUtils : PurchaseRequestUtils {
    /**
     * Holds the tag constant; the init block runs once, when the class is first initialized, and
     * writes a "<clinit>" debug log line.
     */
    companion object {
        const val TAG: String = "AptoideSyncPurchaseReqUtils"
        init {
            LogHelper.d("AptoideSyncPurchaseRequestUtils", "<clinit>")
        }
    }

    /**
     * Copies role and order fields from purchaseInfo when it is present, adds the product's local
     * price and currency, the game ids and a new timestamp, merges ext, then signs. With a null
     * purchaseInfo, only localMoney, localCurrency, gameId, gameCode, timeStamp and any ext
     * entries are sent and signed.
     */
    override fun getSubmitParams(purchaseInfo: PurchaseInfo?, productDetails: PurchaseProductDetails, ext: Bundle?): Map<String, String>? {
        LogHelper.d("AptoideSyncPurchaseRequestUtils", "getSubmitParams purchaseInfo=$purchaseInfo productDetails=$productDetails ext=$ext")
        val gameCode = SDKInformation.getInstance().gameConfig.getStringData("GAMECODE")

        val localCurrency = productDetails.currencyCode
        val localMoney = productDetails.priceMicros
        val currentTimestamp = TimeUtils.getTimeStamp()
        // The secret key only feeds the signature and is never put into the bundle itself.
        val secretKey = SDKInformation.getInstance().gameConfig.getStringData("SECRETKEY")

        val gameId = SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID")

        //准备向服务器请求金额
        val requestParamBundle = Bundle()
        if (purchaseInfo != null) {
            requestParamBundle.putString("productId", purchaseInfo.productId)
            requestParamBundle.putString("serverId", purchaseInfo.serverId)
            requestParamBundle.putString("roleId", purchaseInfo.roleId)
            requestParamBundle.putString("roleName", purchaseInfo.roleName)
            requestParamBundle.putString("roleLevel", purchaseInfo.roleLevel)
            requestParamBundle.putString("cpOrderId", purchaseInfo.cpOrderId)
            requestParamBundle.putString("remark", purchaseInfo.remark)
            requestParamBundle.putString("channelSource", purchaseInfo.channelSource)
            requestParamBundle.putString("loginAccount", purchaseInfo.loginAccount)
            requestParamBundle.putString("userId", purchaseInfo.userId)
            requestParamBundle.putString("cpProductId", purchaseInfo.cpProductId)
        }
        requestParamBundle.putString("localMoney", localMoney)
        requestParamBundle.putString("localCurrency", localCurrency)
        requestParamBundle.putString("gameId", gameId)
        requestParamBundle.putString("gameCode", gameCode)
        requestParamBundle.putString("timeStamp", currentTimestamp)
        // ext is merged after the built-in keys, so an ext entry with the same name replaces the
        // built-in value. Because this happens before signing, ext entries are covered by the
        // sign.
        if (null != ext && !ext.isEmpty) {
            requestParamBundle.putAll(ext)
        }
        val requestParamsEntity = RequestEntity.obtain(requestParamBundle)
        // The sign is computed from the entity once every other key is in place, and only then
        // stored under "sign". Any entry added or changed after this line was not seen by
        // SignBuilder.
        requestParamsEntity["sign"] = SignUtils.sign(SignBuilder.build(requestParamsEntity, secretKey))
        return requestParamsEntity
    }

    /**
     * Returns the same URL for any platform, null included; the argument is only logged.
     */
    override fun getSubmitURL(platform: Platform?): String {
        LogHelper.d("AptoideSyncPurchaseRequestUtils", "getSubmitURL platform=$platform")
        return EndpointUrls.aptoideSubmitUrl
    }

    /**
     * Unlike submit, this signature comes from a fixed string rather than from the map, so role
     * fields and ext entries are sent but not signed.
     */
    override fun getDeliverParams(purchaseInfo: PurchaseInfo?, purchaseData: StorePurchaseData, ext: Bundle?): Map<String, String>? {
        LogHelper.d("AptoideSyncPurchaseRequestUtils", "getDeliverParams purchaseInfo=$purchaseInfo purchaseData=$purchaseData ext=$ext")
        val currentTimestamp = TimeUtils.getTimeStamp()
        val secretKey = SDKInformation.getInstance().gameConfig.getStringData("SECRETKEY")

        val requestParamBundle = Bundle()
        //请求参数
        requestParamBundle.putString("timeStamp", currentTimestamp)
        requestParamBundle.putString("purchaseData", purchaseData.originPurchaseData)
        requestParamBundle.putString("dataSignature", purchaseData.signature)
        // The store's developer payload goes out under orderId, and the store's own order id goes
        // out under purchaseId.
        requestParamBundle.putString("orderId", purchaseData.developerPayload)
        requestParamBundle.putString("purchaseId", purchaseData.orderId)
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
        // The signed text is secretKey, originPurchaseData, signature, developerPayload, timestamp
        // and orderId joined with no separator. For example, key K, data {d}, signature s, payload
        // p1, timestamp 100 and order o9 give "K{d}sp1100o9". StringBuilder.append writes a null
        // value as the text null.
        val stringBuilder = StringBuilder()
        stringBuilder
            .append(secretKey)
            .append(purchaseData.originPurchaseData)
            .append(purchaseData.signature)
            .append(purchaseData.developerPayload)
            .append(currentTimestamp)
            .append(purchaseData.orderId)
        requestParamBundle.putString("sign", SignUtils.sign(stringBuilder.toString()))
        // ext is merged after sign is stored, so an ext key named sign or timeStamp replaces the
        // computed value.
        if (null != ext && !ext.isEmpty) {
            requestParamBundle.putAll(ext)
        }

        return RequestEntity.obtain(requestParamBundle)
    }

    override fun getDeliverURL(platform: Platform?): String {
        LogHelper.d("AptoideSyncPurchaseRequestUtils", "getDeliverURL platform=$platform")
        return EndpointUrls.aptoideDeliverUrl
    }
}
