/*
 * Provides the shared part of PurchaseDeliver. buildOrderInfo2 copies the reward, platform and
 * product id into the PurchaseInfo, builds product details, and asks the subclass for a developer
 * payload before passing all three to ProductIdProvider.buildOrderInfo. Subclasses must supply
 * buildDeveloperPayload and getReward, while shouldDeliver returns true unless it is overridden.
 * The two public tracking methods log through LogHelper, put the SDK and store order identifiers
 * into a parameter map, and send it to the RiverDataMonitor singleton.
 */
package com.lanrato.riversdk.purchasedeliver

import android.content.Context
import com.lanrato.riversdk.annotation.PublicApi
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.purchase.model.OrderInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.purchase.ProductIdProvider
import com.lanrato.riversdk.purchase.PurchaseHelper

abstract class BaseDeliverHelper : PurchaseDeliver {

    protected val helper = PurchaseHelper()


    /**
     * This writes into the caller's purchaseInfo, so that object keeps the reward, platform and
     * product id after the call. getReward is called again on each build.
     */
    override fun buildOrderInfo2(purchaseInfo: PurchaseInfo,
                                purchaseData: StorePurchaseData): OrderInfo {
        // reward
        purchaseInfo.isReward = getReward()
        // platform
        purchaseInfo.platform = purchaseData.platform
        // productId
        purchaseInfo.productId = purchaseData.productId
        // productDetails
        val purchaseProductDetails =
            PurchaseProductDetails(purchaseData.platform)
        // Only the platform and product id are set on the product details here.
        purchaseProductDetails.productId = purchaseData.productId

        // developerPayload
        val developerPayload = buildDeveloperPayload(purchaseData)
        // Order identity depends on the subclass's buildDeveloperPayload. In DefaultDeliverHelper
        // that is the store payload, or a prefixed signature of the original purchase data.
        return ProductIdProvider.buildOrderInfo(developerPayload, purchaseInfo, purchaseProductDetails)
    }


    /**
     * 是否发货，默认返回 true。
     */
    override fun shouldDeliver(context: Context?,
                               purchaseData: StorePurchaseData): Boolean {
        // Default is true, please override this method to return false, if you don't want to shouldDeliver purchase.
        return true
    }

    /**
     * developerPayload，构建 orderInfo 时作为订单号使用
     */
    abstract fun buildDeveloperPayload(purchaseData: StorePurchaseData): String

    /**
     * 上报支付事件，附带 SDK 订单号、商店订单号和购买凭证。
     *
     * @param eventName 事件名
     * @param purchaseData 商店支付信息[StorePurchaseData]
     * @param orderInfo 订单信息[OrderInfo]
     */
    @PublicApi
    fun trackPurchaseSuccess(eventName: String,
                             purchaseData: StorePurchaseData?,
                             orderInfo: OrderInfo?) {
        LogHelper.d(
            TAG,
            "trackPurchaseSuccess eventName=$eventName purchaseData=$purchaseData orderInfo=$orderInfo"
        )
        val params = hashMapOf<String, Any>()
        // The map holds non-null Any values, so a null orderInfo, a null purchaseData or a null
        // field is stored as an empty string.
        params["sdkOrderId"] = orderInfo?.transId ?: ""
        params["coOrderId"] = purchaseData?.orderId ?: ""
        params["coPurchaseToken"] = purchaseData?.purchaseToken ?: ""

        RiverDataMonitor.getInstance().trackPurchaseEvent(
            eventName,
            ProductIdProvider.toPurchaseInfo(orderInfo),
            params
        )
    }

    /**
     * 上报支付失败，平台未知时按 GOOGLEPLAY 上报。
     *
     * @param eventName  事件名
     * @param statusCode 状态码
     * @param errorCode  错误码
     * @param errorMsg   详细描述信息
     * @param purchaseData 商店支付信息[StorePurchaseData]
     * @param orderInfo  [OrderInfo] 信息
     */
    @PublicApi
    fun trackPurchaseFailed(eventName: String,
                            statusCode: Int,
                            errorCode: Int,
                            errorMsg: String,
                            purchaseData: StorePurchaseData?,
                            orderInfo: OrderInfo?) {
        LogHelper.d(
            TAG,
            "trackPurchaseFailed eventName=$eventName statusCode=$statusCode errorCode=$errorCode errorMsg=$errorMsg purchaseData=$purchaseData orderInfo=$orderInfo"
        )

        // Unlike the success path, the event name goes inside the params because
        // trackPurchaseFailed takes no separate event-name argument. The codes are stored as
        // strings, for example 3 becomes "3".
        val params = hashMapOf<String, Any>()
        params["eventName"] = eventName
        params["statusCode"] = statusCode.toString()
        params["errorCode"] = errorCode.toString()
        params["msg"] = errorMsg
        params["sdkOrderId"] = orderInfo?.transId ?: ""
        params["coOrderId"] = purchaseData?.orderId ?: ""
        params["coPurchaseToken"] = purchaseData?.purchaseToken ?: ""

        // When purchaseData is null, or its platform is null, the failure is reported under
        // GOOGLEPLAY.
        RiverDataMonitor.getInstance().trackPurchaseFailed(
            ProductIdProvider.toPurchaseInfo(orderInfo),
            purchaseData?.platform
                ?: PlatformInfo.Platform.GOOGLEPLAY,
            params
        )

    }


    companion object {
        /**
         * Used as the log tag by both tracking methods.
         */
        private const val TAG = "BaseOOAPBusinessDeliverHelper"
    }

}
