/*
 * Filtering contract that PurchaseHandlerGroup implements for its combined result.
 */
package com.lanrato.riversdk.purchase3

import com.lanrato.riversdk.core.purchase.model.StorePurchaseData

interface PurchaseFilterSource {

    fun filterPurchases(storePurchaseDataList: List<StorePurchaseData>?): List<StorePurchaseData>?
}
