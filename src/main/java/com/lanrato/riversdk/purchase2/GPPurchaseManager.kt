/*
 * Purchase entry point that makes sure each purchase has a transId and sends orders through
 * GPOrderManager. It keeps the transId when an order is turned back into a PurchaseInfo. It also
 * passes the order's local price and currency to the deliver request so they can be signed.
 */
package com.lanrato.riversdk.purchase2

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.purchase.model.OrderInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.globalpurchase.GlobalPurchaseBusinessImpl
import com.lanrato.riversdk.purchase.ProductIdProvider
import com.lanrato.riversdk.utils.TimeUtils

/**
 * Used to override [GlobalPurchaseBusinessImpl.purchase] method
 */
class GPPurchaseManager : GlobalPurchaseBusinessImpl() {
    /**
     * This runs after the parent constructor, so the inherited purchaseDao is already there for
     * GPOrderManager. It replaces the parent's requestUtils.
     */
    init {
        // We need to custom the requestUtils
        requestUtils = com.lanrato.riversdk.purchase2.GPOrderManager(purchaseDao)
    }
    override fun toPurchaseInfo(orderInfo: OrderInfo?): PurchaseInfo? {
        val purchaseInfo = super.toPurchaseInfo(orderInfo)
        orderInfo?.let {
            purchaseInfo?.transId = it.transId
        }
        return purchaseInfo
    }

    override fun purchase(activity: Activity, purchaseInfo: PurchaseInfo, sdkCallback: SDKCallback?) {
        // This must run before super.purchase so that the order created later copies a non-empty
        // transId.
        ensureTransId(purchaseInfo)
        super.purchase(activity, purchaseInfo, sdkCallback)
    }

    private fun ensureTransId(purchaseInfo: PurchaseInfo?) {
        // An existing transId is kept. A null or empty one is replaced with one built from the
        // PRODUCTID config value, the player and order ids, and the current timestamp.
        purchaseInfo?.let { purchaseInfo ->
            if (TextUtils.isEmpty(purchaseInfo.transId)) {
                // Generate the transId since it is empty
                val packageName =
                    SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID")
                val timestamp = TimeUtils.getTimeStamp()
                purchaseInfo.transId =
                    ProductIdProvider.buildTransId(
                        packageName, purchaseInfo.userId, purchaseInfo.roleId,
                        purchaseInfo.serverId, purchaseInfo.cpOrderId, purchaseInfo.productId, timestamp
                    )
            }
        }
    }

    override fun getDeliverParams(
        orderInfo: OrderInfo?,
        purchaseData: StorePurchaseData
    ): Map<String, String> {
        // GPAsyncPurchaseRequestUtils reads localCurrency and localMoney from this bundle to sign
        // the request. A missing order or missing product details become empty strings.
        val ext = Bundle(4).apply {
            putString("localCurrency", orderInfo?.productDetails?.currencyCode ?: "")
            putString("localMoney", orderInfo?.productDetails?.priceMicros ?: "")
            putString("orderId", orderInfo?.orderId ?: "")
            putString("sdkOrderId",orderInfo?.transId ?: "")
        }
        return getDeliverParams(toPurchaseInfo(orderInfo), purchaseData, ext)
    }
}
