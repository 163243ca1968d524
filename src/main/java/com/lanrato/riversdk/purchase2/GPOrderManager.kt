/*
 * Order manager for the Google Play async flow. It copies the caller's transId into the created
 * order and hands out one shared GPAsyncPurchaseRequestUtils for requests.
 */
package com.lanrato.riversdk.purchase2

import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.purchase.model.OrderInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails
import com.lanrato.riversdk.globalpurchase.GlobalPurchaseRequestUtils
import com.lanrato.riversdk.dao.PurchaseDao
import com.lanrato.riversdk.purchase.PurchaseRequestUtils

/**
 * Used to override the [GlobalPurchaseRequestUtils.createOrderInfo] and
 * [GlobalPurchaseRequestUtils.getRequestUtils2] methods
 */
class GPOrderManager(purchaseDao: PurchaseDao) :
    GlobalPurchaseRequestUtils(purchaseDao) {
    override fun createOrderInfo(
        orderId: String?,
        purchaseInfo: PurchaseInfo,
        productDetails: PurchaseProductDetails
    ): OrderInfo {
        val orderInfo = super.createOrderInfo(orderId, purchaseInfo, productDetails)
        // Only Google Play orders take the transId; other platforms keep what the parent set.
        if (productDetails.platform == PlatformInfo.Platform.GOOGLEPLAY) {
            orderInfo.transId = purchaseInfo.transId
        }
        return orderInfo
    }

    override fun getRequestUtils2(platform: PlatformInfo.Platform, channelSource: String?): PurchaseRequestUtils {
        // Created on the first call and cached in the inherited requestUtils field. platform and
        // channelSource are ignored, so every caller gets the same instance.
        if (requestUtils == null) {
            requestUtils = GPAsyncPurchaseRequestUtils()
        }
        return requestUtils as PurchaseRequestUtils
    }
}
