// Stands in for the store's billing service, which is not part of this build: billing is unavailable, nothing is paid.
package com.lanrato.riversdk.billing

import android.app.Activity
import android.content.Context
import com.lanrato.riversdk.core.purchase.model.OrderInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.listener.ResultListener

class StoreBillingStandIn : StoreBillingClient {

    override fun connect(context: Context, listener: ResultListener<Unit>) =
        listener.onResult(BILLING_UNAVAILABLE, MSG, null)

    override fun queryProduct(productId: String, listener: ResultListener<PurchaseProductDetails>) =
        listener.onResult(BILLING_UNAVAILABLE, MSG, null)

    override fun queryPurchases(listener: ResultListener<MutableList<StorePurchaseData>>) =
        listener.onResult(BILLING_UNAVAILABLE, MSG, null)

    override fun launchPurchase(activity: Activity, orderInfo: OrderInfo, listener: ResultListener<StorePurchaseData>) =
        listener.onResult(BILLING_UNAVAILABLE, MSG, null)

    override fun consume(purchaseData: StorePurchaseData, listener: ResultListener<StorePurchaseData>) =
        listener.onResult(BILLING_UNAVAILABLE, MSG, null)

    override fun showInAppMessages(activity: Activity, listener: ResultListener<Unit>) =
        listener.onResult(BILLING_UNAVAILABLE, MSG, null)

    private companion object {
        const val BILLING_UNAVAILABLE = 3
        const val MSG = "Billing service unavailable on device."
    }
}
