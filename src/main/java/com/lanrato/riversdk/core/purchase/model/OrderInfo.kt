package com.lanrato.riversdk.core.purchase.model

import com.lanrato.riversdk.component.core.model.PlatformInfo

/**
 * An SDK order, kept so that a store purchase can be delivered again later. Orders sort by
 * timestamp.
 */
class OrderInfo : Comparable<OrderInfo> {
    // SDK order id, also the store purchase's developer payload
    var transId: String = ""

    // Store order id
    var orderId: String? = null
    var productId: String? = null
    var productDetails: PurchaseProductDetails? = null
    var platform: PlatformInfo.Platform = PlatformInfo.Platform.GOOGLEPLAY
    var timestamp: String? = null

    // -1 failed, 0 waiting, 1 delivered, 2 delivered by the server
    var status: Int = 0

    // "0" when the order is delivered by the SDK
    var deliverType: String = "0"
    var purchaseMode: String? = null
    var userId: String? = null
    var loginAccount: String? = null
    var serverId: String? = null
    var serverName: String? = null
    var roleId: String? = null
    var roleName: String? = null

    fun isValid(): Boolean = transId.isNotEmpty()

    override fun compareTo(other: OrderInfo): Int =
        (timestamp?.toLongOrNull() ?: 0L).compareTo(other.timestamp?.toLongOrNull() ?: 0L)
}
