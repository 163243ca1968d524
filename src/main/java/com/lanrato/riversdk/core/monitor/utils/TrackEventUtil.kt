package com.lanrato.riversdk.core.monitor.utils

import com.lanrato.riversdk.core.purchase.model.PurchaseInfo

/**
 * Fields shared by the purchase tracking events.
 */
object TrackEventUtil {

    /**
     * Puts the purchase's product, order and role fields into [params]; missing ones become "".
     */
    @JvmStatic
    fun addPurchaseParams(purchaseInfo: PurchaseInfo?, params: MutableMap<String, Any>) {
        params["productId"] = purchaseInfo?.productId ?: ""
        params["cpOrderId"] = purchaseInfo?.cpOrderId ?: ""
        params["transId"] = purchaseInfo?.transId ?: ""
        params["serverId"] = purchaseInfo?.serverId ?: ""
        params["roleId"] = purchaseInfo?.roleId ?: ""
        params["roleName"] = purchaseInfo?.roleName ?: ""
        params["channelSource"] = purchaseInfo?.channelSource ?: ""
    }
}
