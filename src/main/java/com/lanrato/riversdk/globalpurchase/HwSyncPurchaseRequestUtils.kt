/*
 * Builds the parameter maps and picks the endpoint URLs for the two server calls of a Huawei store
 * purchase: submitting an order and delivering it after payment. Both param methods follow the
 * same path. They gather fields into a Bundle, let the caller's ext entries overwrite any key of
 * the same name, and wrap the Bundle in a RequestEntity. They then sign that entity with the
 * configured SECRETKEY and add the result under "sign". No state is kept between calls; each call
 * reads config and a fresh timestamp.
 */
package com.lanrato.riversdk.globalpurchase

import android.os.Bundle
import com.lanrato.riversdk.annotation.PublicApi
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.sign.SignBuilder
import com.lanrato.riversdk.sign.SignUtils
import com.lanrato.riversdk.global2.EndpointUrls
import com.lanrato.riversdk.purchase.PurchaseRequestUtils
import com.lanrato.riversdk.utils.TimeUtils

@PublicApi
class HwSyncPurchaseRequestUtils : PurchaseRequestUtils {

    /**
     * Returns the entity for the order-submit request. localMoney carries the store's priceMicros
     * string unchanged. timeStamp is read at call time, so two calls for the same order produce
     * different signatures.
     */
    override fun getSubmitParams(
        purchaseInfo: PurchaseInfo,
        productDetails: PurchaseProductDetails,
        ext: Bundle?
    ): Map<String, String> {
        LogHelper.d(TAG,
            "getSubmitParams purchaseInfo=$purchaseInfo " +
                    "productDetails=$productDetails " +
                    "ext=$ext"
        )
        // Read before the Bundle is filled and passed only to SignBuilder; the key itself is never
        // put into the params.
        val secretKey: String? = SDKInformation.getInstance().gameConfig.getStringData("SECRETKEY")
        val params = Bundle(24)
        params.putString("productId", purchaseInfo.productId)
        params.putString("serverId", purchaseInfo.serverId)
        params.putString("roleId", purchaseInfo.roleId)
        params.putString("roleName", purchaseInfo.roleName)
        params.putString("roleLevel", purchaseInfo.roleLevel)
        params.putString("cpOrderId", purchaseInfo.cpOrderId)
        params.putString("remark", purchaseInfo.remark)
        params.putString("channelSource", purchaseInfo.channelSource)
        params.putString("loginAccount", purchaseInfo.loginAccount)
        params.putString("userId", purchaseInfo.userId)
        params.putString("localMoney", productDetails.priceMicros)
        params.putString("localCurrency", productDetails.currencyCode)
        params.putString("gameId", SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID"))
        params.putString("gameCode", SDKInformation.getInstance().gameConfig.getStringData("GAMECODE"))
        params.putString("timeStamp", TimeUtils.getTimeStamp())
        params.putString("cpProductId", purchaseInfo.cpProductId)
        // Applied after the fixed fields, so an ext key such as "remark" replaces the value set
        // above, and ext entries are part of what gets signed.
        if (ext != null) {
            params.putAll(ext)
        }

        // The sign string is built from the entity before "sign" is added, so the signature never
        // covers itself. Any field added after this point would be sent unsigned.
        val requestEntity: RequestEntity = RequestEntity.obtain(params)
        val signStr: String = SignBuilder.build(requestEntity, secretKey)
        requestEntity.put("sign", SignUtils.sign(signStr))

        return requestEntity
    }

    override fun getSubmitURL(platform: PlatformInfo.Platform?): String {
        LogHelper.d(TAG, "getSubmitURL platform=$platform")
        return EndpointUrls.huaweiSubmitUrl
    }

    /**
     * Returns the entity for the delivery request that reports the store's purchase record. When
     * purchaseInfo is null, only timeStamp, purchaseData, dataSignature and orderId (the store's
     * developerPayload) are sent, plus any ext entries.
     */
    override fun getDeliverParams(
        purchaseInfo: PurchaseInfo?,
        purchaseData: StorePurchaseData,
        ext: Bundle?
    ): Map<String, String> {
        LogHelper.d(TAG,
            "getDeliverParams purchaseInfo=$purchaseInfo " +
                    "purchaseData=$purchaseData " +
                    "ext=$ext"
        )
        val secretKey: String? = SDKInformation.getInstance().gameConfig.getStringData("SECRETKEY")

        val params = Bundle(24)
        params.putString("timeStamp", TimeUtils.getTimeStamp())
        params.putString("purchaseData", purchaseData.originPurchaseData)
        params.putString("dataSignature", purchaseData.signature)
        params.putString("orderId", purchaseData.developerPayload)

        purchaseInfo?.let {
            params.putString("loginAccount", purchaseInfo.loginAccount)
            params.putString("isReward", purchaseInfo.isReward)
            params.putString("userId", purchaseInfo.userId)
            params.putString("serverId", purchaseInfo.serverId)
            params.putString("roleName", purchaseInfo.roleName)
            params.putString("roleId", purchaseInfo.roleId)
            params.putString("roleLevel", purchaseInfo.roleLevel)
            params.putString("productId", purchaseInfo.productId)
            params.putString("remark", purchaseInfo.remark)
            params.putString("cpOrderId", purchaseInfo.cpOrderId)
            params.putString("cpProductId", purchaseInfo.cpProductId)
            params.putString("channelSource", purchaseInfo.channelSource)
        }
        if (ext != null) {
            params.putAll(ext)
        }

        // Signed the same way as submit: entity first, then "sign" appended.
        val requestEntity: RequestEntity = RequestEntity.obtain(params)
        val signStr: String = SignBuilder.build(requestEntity, secretKey)
        requestEntity.put("sign", SignUtils.sign(signStr))

        return requestEntity
    }

    /**
     * The platform argument is only logged; every call returns the same Huawei deliver endpoint.
     */
    override fun getDeliverURL(platform: PlatformInfo.Platform?): String {
        LogHelper.d(TAG, "getDeliverURL platform=$platform")
        return EndpointUrls.huaweiDeliverUrl
    }

    companion object {
        private val TAG = "HWSyncPurchaseRequestUtils"
    }
}
