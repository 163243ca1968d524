package com.lanrato.riversdk.billing

import android.app.Activity
import android.content.Context
import com.lanrato.riversdk.core.purchase.model.OrderInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.listener.ResultListener

/**
 * The store's billing client as the purchase flow uses it; every answer has code 1 on success.
 */
interface StoreBillingClient {

    /** Connects to the store's billing service. */
    fun connect(context: Context, listener: ResultListener<Unit>)

    /** The store's price of a product. */
    fun queryProduct(productId: String, listener: ResultListener<PurchaseProductDetails>)

    /** Purchases the user made that are not consumed yet. */
    fun queryPurchases(listener: ResultListener<MutableList<StorePurchaseData>>)

    /** Lets the user pay for the order; the answer is the store's paid purchase. */
    fun launchPurchase(activity: Activity, orderInfo: OrderInfo, listener: ResultListener<StorePurchaseData>)

    /** Consumes a delivered purchase so it can be bought again. */
    fun consume(purchaseData: StorePurchaseData, listener: ResultListener<StorePurchaseData>)

    /** Shows the store's in-app messages (for example, a declined payment) over the activity. */
    fun showInAppMessages(activity: Activity, listener: ResultListener<Unit>)
}
