/*
 * Builds the submit and deliver parameter maps for this store's purchase flow and returns its two
 * endpoint URLs, logging each call. Each parameter method reads the secret key, game ids and a
 * fresh timestamp from the shared SDKInformation config. It then joins a fixed set of values in a
 * set order, signs that string with SignUtils, and puts the result under sign alongside the plain
 * parameters. Role fields, userId and extend entries are sent but are not part of either signed
 * string. No state is kept between calls.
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
 *
 */
@PublicApi
class DmmPurchaseRequestUtils : PurchaseRequestUtils {

    /**
     * The signed text is secretKey, gameId, serverId, loginAccount, productId, cpOrderId, price
     * micros, currency and timestamp, in that order. For example, K, g1, s2, a, p, o5, 990000, USD
     * and 100 yield "Kg1s2apo5990000USD100". Changing the order or the set of fields changes the
     * signed text. cpProductId is not sent by this method.
     */
    override fun getSubmitParams(
        pendingPurchaseInfo: PurchaseInfo,
        skuDetails: PurchaseProductDetails,
        extend: Bundle?
    ): Map<String, String> {
        LogHelper.d("DMMSyncPurchaseRequestUtils", "getSubmitParams purchaseInfo=$pendingPurchaseInfo productDetails=$skuDetails ext=$extend")
        val userId = pendingPurchaseInfo.userId
        val gameCode = SDKInformation.getInstance().gameConfig.getStringData("GAMECODE")

        val localCurrency = skuDetails.currencyCode
        val localMoney = skuDetails.priceMicros
        val currentTimestamp = TimeUtils.getTimeStamp()
        val secretKey = SDKInformation.getInstance().gameConfig.getStringData("SECRETKEY")
        val loginAccount = pendingPurchaseInfo.loginAccount

        val gameId = SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID")

        // A null operand on the right of + is appended as the text null, so missing fields still
        // produce a signable string.
        val requestString = (secretKey + gameId + pendingPurchaseInfo.serverId
                + loginAccount + pendingPurchaseInfo.productId
                + pendingPurchaseInfo.cpOrderId
                + localMoney
                + localCurrency
                + currentTimestamp)

        //准备向服务器请求金额
        val requestParamBundle = Bundle(20)

        // The same currentTimestamp value is both sent and signed, so the two agree unless extend
        // replaces timeStamp.
        requestParamBundle.putString("timeStamp", currentTimestamp)
        requestParamBundle.putString(
            "sign",
            SignUtils.sign(requestString)
        )
        requestParamBundle.putString("productId", pendingPurchaseInfo.productId)
        requestParamBundle.putString("serverId", pendingPurchaseInfo.serverId)
        requestParamBundle.putString("roleId", pendingPurchaseInfo.roleId)
        requestParamBundle.putString("roleName", pendingPurchaseInfo.roleName)
        requestParamBundle.putString("roleLevel", pendingPurchaseInfo.roleLevel)
        requestParamBundle.putString("cpOrderId", pendingPurchaseInfo.cpOrderId)
        requestParamBundle.putString("remark", pendingPurchaseInfo.remark)
        requestParamBundle.putString("channelSource", pendingPurchaseInfo.channelSource)
        requestParamBundle.putString("loginAccount", loginAccount)
        requestParamBundle.putString("userId", userId)
        requestParamBundle.putString("localMoney", localMoney)
        requestParamBundle.putString("localCurrency", localCurrency)
        requestParamBundle.putString("gameId", gameId)
        requestParamBundle.putString("gameCode", gameCode)
        // Every non-null extend is merged, even an empty one. Because it comes last, an extend key
        // such as sign or timeStamp replaces the value set above.
        if (null != extend) {
            requestParamBundle.putAll(extend)
        }
        return RequestEntity.obtain(requestParamBundle)
    }

    override fun getSubmitURL(platform: Platform?): String {
        LogHelper.d("DMMSyncPurchaseRequestUtils", "getSubmitURL platform=$platform")
        return EndpointUrls.dmmSubmitUrl
    }

    /**
     * Deliver signs secretKey, originPurchaseData, signature, developerPayload and timestamp
     * joined directly. For example, K, {d}, s, p1 and 100 give "K{d}sp1100". The store order id is
     * neither added nor signed here.
     */
    override fun getDeliverParams(
        pendingPurchaseInfo: PurchaseInfo?,
        storePurchaseData: StorePurchaseData,
        extend: Bundle?
    ): Map<String, String> {
        LogHelper.d("DMMSyncPurchaseRequestUtils", "getDeliverParams purchaseInfo=$pendingPurchaseInfo purchaseData=$storePurchaseData ext=$extend")
        val currentTimestamp = TimeUtils.getTimeStamp()
        val secretKey = SDKInformation.getInstance().gameConfig.getStringData("SECRETKEY")
        val purchaseData = storePurchaseData.originPurchaseData
        val dataSignature = storePurchaseData.signature
        // The developer payload is the value sent under orderId.
        val orderId = storePurchaseData.developerPayload

        val requestString = secretKey + purchaseData + dataSignature + orderId + currentTimestamp

        val requestParamBundle = Bundle(24)

        //请求参数
        requestParamBundle.putString("timeStamp", currentTimestamp)
        requestParamBundle.putString("sign",
            SignUtils.sign(requestString)
        )
        requestParamBundle.putString("purchaseData", purchaseData)
        requestParamBundle.putString("dataSignature", dataSignature)
        requestParamBundle.putString("orderId", orderId)
        // Without pendingPurchaseInfo, only timeStamp, sign, purchaseData, dataSignature, orderId
        // and extend entries are sent.
        if (pendingPurchaseInfo != null) {
            requestParamBundle.putString("loginAccount", pendingPurchaseInfo.loginAccount)
            requestParamBundle.putString("isReward", pendingPurchaseInfo.isReward)
            requestParamBundle.putString("userId", pendingPurchaseInfo.userId)
            requestParamBundle.putString("serverId", pendingPurchaseInfo.serverId)
            requestParamBundle.putString("roleName", pendingPurchaseInfo.roleName)
            requestParamBundle.putString("roleId", pendingPurchaseInfo.roleId)
            requestParamBundle.putString("roleLevel", pendingPurchaseInfo.roleLevel)
            requestParamBundle.putString("productId", pendingPurchaseInfo.productId)
            requestParamBundle.putString("remark", pendingPurchaseInfo.remark)
            requestParamBundle.putString("cpOrderId", pendingPurchaseInfo.cpOrderId)
            requestParamBundle.putString("cpProductId", pendingPurchaseInfo.cpProductId)
            requestParamBundle.putString("channelSource", pendingPurchaseInfo.channelSource)
        }
        if (null != extend) {
            requestParamBundle.putAll(extend)
        }

        return RequestEntity.obtain(requestParamBundle)
    }

    /**
     * Returns the same URL for any platform; the argument is only logged.
     */
    override fun getDeliverURL(platform: Platform?): String {
        LogHelper.d("DMMSyncPurchaseRequestUtils", "getDeliverURL platform=$platform")
        return EndpointUrls.dmmDeliverUrl
    }
}
