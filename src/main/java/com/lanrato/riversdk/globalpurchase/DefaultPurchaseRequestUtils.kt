/*
 * Builds the signed submit and deliver parameter maps for a purchase and returns fixed endpoint
 * URLs, without logging. Both parameter methods fill a Bundle from the purchase data and the
 * SDKInformation game config, merge ext, and wrap the Bundle with RequestEntity.obtain. They then
 * sign the whole entity with SignBuilder and the secret key, so caller-supplied ext entries are
 * covered by the signature. No state is held, so calls may come in any order.
 */
package com.lanrato.riversdk.globalpurchase

import android.os.Bundle
import com.lanrato.riversdk.global2.EndpointUrls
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

/**
 * 默认实现
 *
 */
class DefaultPurchaseRequestUtils : PurchaseRequestUtils {

    /**
     * purchaseInfo is required here. productDetails is nullable in the signature but must be
     * non-null: the !! on its first use throws NullPointerException before any parameter is built.
     * Unlike the deliver map, this submit map does not send cpProductId.
     */
    override fun getSubmitParams(
        purchaseInfo: PurchaseInfo,
        productDetails: PurchaseProductDetails?,
        ext: Bundle?
    ): Map<String, String> {
        val userId = purchaseInfo.userId
        val gameCode = SDKInformation.getInstance().gameConfig.getStringData("GAMECODE")

        val localCurrency = productDetails!!.currencyCode
        val localMoney = productDetails.priceMicros
        // One timestamp is read and stored under timeStamp, so it is part of what SignBuilder
        // signs.
        val currentTimestamp = TimeUtils.getTimeStamp()
        // The secret key is only passed to SignBuilder and never stored in the bundle.
        val secretKey = SDKInformation.getInstance().gameConfig.getStringData("SECRETKEY")
        val loginAccount = purchaseInfo.loginAccount

        val gameId = SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID")

        //准备向服务器请求金额
        val requestParamBundle = Bundle()
        requestParamBundle.putString("productId", purchaseInfo.productId)
        requestParamBundle.putString("serverId", purchaseInfo.serverId)
        requestParamBundle.putString("roleId", purchaseInfo.roleId)
        requestParamBundle.putString("roleName", purchaseInfo.roleName)
        requestParamBundle.putString("roleLevel", purchaseInfo.roleLevel)
        requestParamBundle.putString("cpOrderId", purchaseInfo.cpOrderId)
        requestParamBundle.putString("remark", purchaseInfo.remark)
        requestParamBundle.putString("channelSource", purchaseInfo.channelSource)
        requestParamBundle.putString("loginAccount", loginAccount)
        requestParamBundle.putString("userId", userId)
        requestParamBundle.putString("localMoney", localMoney)
        requestParamBundle.putString("localCurrency", localCurrency)
        requestParamBundle.putString("gameId", gameId)
        requestParamBundle.putString("gameCode", gameCode)
        requestParamBundle.putString("timeStamp", currentTimestamp)
        // The size check skips an empty bundle. A non-empty ext overwrites same-named keys, and
        // because it is merged before signing, its entries are signed too.
        if (null != ext && ext.size() > 0) {
            requestParamBundle.putAll(ext)
        }
        val requestParamsEntity = RequestEntity.obtain(requestParamBundle)
        // Signing runs last over the finished entity; the sign entry is added only after
        // SignBuilder has read every other key.
        requestParamsEntity["sign"] = SignUtils.sign(
            SignBuilder.build(
                requestParamsEntity,
                secretKey
            )
        )
        return requestParamsEntity
    }

    /**
     * The platform is ignored; every call returns the same submit URL.
     */
    override fun getSubmitURL(platform: Platform?): String {
        return EndpointUrls.amazonSubmitUrl
    }

    /**
     * With a null purchaseInfo, only timeStamp, purchaseData, dataSignature, orderId and ext
     * entries are sent and signed. The store's developer payload is sent as orderId, and the store
     * order id is not added.
     */
    override fun getDeliverParams(
        purchaseInfo: PurchaseInfo?,
        purchaseData: StorePurchaseData,
        ext: Bundle?
    ): Map<String, String> {
        val currentTimestamp = TimeUtils.getTimeStamp()
        val secretKey = SDKInformation.getInstance().gameConfig.getStringData("SECRETKEY")

        val requestParamBundle = Bundle()
        //请求参数
        requestParamBundle.putString("timeStamp", currentTimestamp)
        requestParamBundle.putString("purchaseData", purchaseData.originPurchaseData)
        requestParamBundle.putString("dataSignature", purchaseData.signature)
        requestParamBundle.putString("orderId", purchaseData.developerPayload)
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
        // ext is merged before signing, so its values are covered by the sign, including any that
        // replace built-in keys.
        if (null != ext && ext.size() > 0) {
            requestParamBundle.putAll(ext)
        }

        val requestParams = RequestEntity.obtain(requestParamBundle)
        requestParams["sign"] = SignUtils.sign(
            SignBuilder.build(
                requestParams,
                secretKey
            )
        )
        return requestParams
    }

    /**
     * Returns the same deliver URL regardless of platform.
     */
    override fun getDeliverURL(platform: Platform?): String {
        return EndpointUrls.amazonDeliverUrl
    }
}
