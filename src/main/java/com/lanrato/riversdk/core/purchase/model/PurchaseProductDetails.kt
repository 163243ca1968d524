package com.lanrato.riversdk.core.purchase.model

import com.lanrato.riversdk.component.core.model.PlatformInfo

/**
 * A store product as the store reports it: price in micros, currency, and the raw JSON.
 */
class PurchaseProductDetails(var platform: PlatformInfo.Platform) {
    var productId: String? = null
    var priceMicros: String? = null
    var currencyCode: String? = null
    var jsonData: String? = null

    // Both price and currency are needed to report the local amount.
    fun isValid(): Boolean = !priceMicros.isNullOrEmpty() && !currencyCode.isNullOrEmpty()
}
