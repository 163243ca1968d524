/*
 * Hooks a handler receives: no purchases, purchases to deliver, or a coded error.
 */
package com.lanrato.riversdk.purchase3

import com.lanrato.riversdk.core.purchase.model.StorePurchaseData

interface PurchaseCallback {

    fun onNoPurchases()

    fun deliverPurchases(purchaseList: List<StorePurchaseData>)

    fun onError(code: Int, error: String)
}
