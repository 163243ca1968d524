/*
 * Shared base for the delivery helpers: it turns a store purchase into a mock OrderInfo and
 * reports purchase success or failure to RiverDataMonitor. Subclasses supply rewardType and
 * mockSDKOrderId, and mockOrder combines them with the purchase's platform and product id before
 * handing off to OrderInfoBuilder.build. Both tracking methods send the SDK transId, the store
 * orderId and the purchase token, and each falls back to an empty string when its source is null.
 */
package com.lanrato.riversdk.core.purchase.ooap.helper

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.purchase.model.OrderInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.data.annotation.RiverLogger
import com.lanrato.riversdk.u0.PurchaseDao
import com.lanrato.riversdk.y0.OrderInfoBuilder

abstract class BaseOOAPBusinessDeliverHelper : OOAPBusinessDeliverHelper {

    protected val purchaseDao = PurchaseDao()

    /**
     * Every purchase is delivered unless a subclass overrides this method.
     */
    override fun needDeliver(context: Context?, purchaseData: StorePurchaseData): Boolean {
        return true
    }

    abstract fun mockSDKOrderId(purchaseData: StorePurchaseData): String

    /**
     * Mutates the caller's purchaseInfo in place, so any reward type, platform or product id it
     * held before is replaced.
     */
    override fun mockOrder(purchaseInfo: PurchaseInfo, purchaseData: StorePurchaseData): OrderInfo {
        purchaseInfo.isReward = rewardType()
        purchaseInfo.platform = purchaseData.platform
        purchaseInfo.productId = purchaseData.productId
        val purchaseProductDetails = PurchaseProductDetails(purchaseData.platform)
        purchaseProductDetails.productId = purchaseData.productId
        return OrderInfoBuilder.build(mockSDKOrderId(purchaseData), purchaseInfo, purchaseProductDetails)
    }

    @RiverLogger
    fun trackPurchaseSuccess(eventName: String, purchaseData: StorePurchaseData?, orderInfo: OrderInfo?){
        LogHelper.d("BaseOOAPBusinessDeliverHelper", "trackPurchaseSuccess eventName=$eventName purchaseData=$purchaseData orderInfo=$orderInfo")
        val optionAttr: MutableMap<String, Any> = HashMap()
        // Empty strings replace missing order or purchase data, so the attribute map never holds
        // null.
        optionAttr["sdkOrderId"] = orderInfo?.transId ?: ""
        optionAttr["coOrderId"] = purchaseData?.orderId ?: ""
        optionAttr["coPurchaseToken"] = purchaseData?.purchaseToken ?: ""
        RiverDataMonitor.getInstance().trackPurchaseEvent(
            eventName,
            OrderInfoBuilder.toPurchaseInfo(orderInfo),
            optionAttr
        )
    }

    @RiverLogger
    fun trackPurchaseFailed(eventName: String, statusCode: Int, errorCode: Int, errorMsg: String, purchaseData: StorePurchaseData?, orderInfo: OrderInfo?) {
        LogHelper.d("BaseOOAPBusinessDeliverHelper", "trackPurchaseFailed eventName=$eventName statusCode=$statusCode errorCode=$errorCode errorMsg=$errorMsg purchaseData=$purchaseData orderInfo=$orderInfo")
        val optionAttr: MutableMap<String, Any> = HashMap()
        optionAttr["eventName"] = eventName
        // Both codes are stored as strings, so a statusCode of 0 is sent as "0".
        optionAttr["statusCode"] = statusCode.toString()
        optionAttr["errorCode"] = errorCode.toString()
        optionAttr["msg"] = errorMsg
        optionAttr["sdkOrderId"] = orderInfo?.transId ?: ""
        optionAttr["coOrderId"] = purchaseData?.orderId ?: ""
        optionAttr["coPurchaseToken"] = purchaseData?.purchaseToken ?: ""
        // When purchaseData is null, the failure is attributed to the GOOGLEPLAY platform.
        RiverDataMonitor.getInstance().trackPurchaseFailed(
            OrderInfoBuilder.toPurchaseInfo(orderInfo),
            purchaseData?.platform ?: PlatformInfo.Platform.GOOGLEPLAY,
            optionAttr
        )
    }

}
