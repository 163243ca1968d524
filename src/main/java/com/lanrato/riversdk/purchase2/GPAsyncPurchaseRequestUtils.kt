/*
 * Builds the Google Play submit and deliver requests for the asynchronous flow. It reuses the
 * parent's parameter maps, adds the SDK order id to both and points both at the async endpoints.
 * It also signs the deliver request. The signature needs localCurrency and localMoney in ext,
 * which GPPurchaseManager fills from the stored order.
 */
package com.lanrato.riversdk.purchase2

import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.global2.EndpointUrls
import com.lanrato.riversdk.globalpurchase.GooglePlayPurchaseRequestUtils
import com.lanrato.riversdk.annotation.PublicApi
import com.lanrato.riversdk.utils.TimeUtils
import com.lanrato.riversdk.sign.SignUtils

/**
 * Google支付提单和发货接口
 */
@PublicApi
internal class GPAsyncPurchaseRequestUtils : GooglePlayPurchaseRequestUtils() {
    private val TAG = "GPAsyncPurchaseRequestUtils"

    override fun getSubmitParams(
        purchaseInfo: PurchaseInfo,
        productDetails: PurchaseProductDetails,
        ext: Bundle?
    ): MutableMap<String, String> {
        LogHelper.d(TAG, "getSubmitParams purchaseInfo=$purchaseInfo productDetails=$productDetails ext=$ext")
        // The parent map is cast to mutable so the extra key can be written. sdkOrderId is the
        // transId that GPPurchaseManager sets before purchase.
        return (super.getSubmitParams(purchaseInfo, productDetails, ext) as MutableMap<String, String>).apply {
            this["sdkOrderId"] = purchaseInfo.transId
        }
    }

    override fun getSubmitURL(platform: PlatformInfo.Platform?): String {
        LogHelper.d(TAG, "getSubmitURL platform=$platform")
        return EndpointUrls.googlePlaySubmitAsyncUrl
    }

    override fun getDeliverParams(purchaseInfo: PurchaseInfo?, purchaseData: StorePurchaseData, ext: Bundle?): MutableMap<String, String> {
        LogHelper.d(TAG, "getDeliverParams purchaseInfo=$purchaseInfo purchaseData=$purchaseData ext=$ext")
        return (super.getDeliverParams(purchaseInfo, purchaseData, ext) as MutableMap<String, String>).apply {
            val secretKey = SDKInformation.getInstance().gameConfig.getStringData("SECRETKEY")
            val timeStamp = TimeUtils.getTimeStamp()
            val localCurrency = ext?.getString("localCurrency") ?: ""
            val localMoney = ext?.getString("localMoney") ?: ""
            // The fields are joined in this fixed order, so the receiver must rebuild the string
            // the same way. For example, with localMoney 990000, localCurrency USD and timestamp
            // T, the string ends in ...990000USDT. A missing ext value adds nothing.
            val signStr = (secretKey
                    + purchaseData.originPurchaseData
                    + purchaseData.signature
                    + purchaseData.developerPayload
                    + localMoney
                    + localCurrency
                    + timeStamp)
            // The timeStamp that went into the signed string is sent too, so the sign can be
            // recomputed from the request.
            this["timeStamp"] = timeStamp
            this["sign"] = SignUtils.sign(signStr)
            this["sdkOrderId"] = purchaseInfo?.transId ?: ""
        }
    }

    override fun getDeliverURL(platform: PlatformInfo.Platform?): String {
        LogHelper.d(TAG, "getDeliverURL platform=$platform")
        return EndpointUrls.googlePlayDeliverAsyncUrl
    }

}
