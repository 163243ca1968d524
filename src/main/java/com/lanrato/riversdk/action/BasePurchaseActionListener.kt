/*
 * Gets a Start and an End call for each stage of a store purchase: init, order id, product query,
 * payment, delivery, consumption, purchase query, resupply and acknowledgement. Each End call
 * carries a status code and a message next to the stage's result. Consume and acknowledge each
 * have a single and a batch overload. The batch End splits its outcome into the purchases that
 * succeeded and a map from each failed purchase to its PurchaseError.
 */
package com.lanrato.riversdk.action

import com.lanrato.riversdk.billing.PurchaseError
import com.lanrato.riversdk.core.purchase.model.OrderInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData

/**
 * Told the start and end of each stage of a store purchase; an end code of 1 is success.
 */
abstract class BasePurchaseActionListener {
    abstract fun initStart(purchaseInfo: PurchaseInfo?)
    abstract fun initEnd(statusCode: Int, msg: String?, purchaseInfo: PurchaseInfo?)
    /**
     * Gets the product details as well, so the order can be made for the product that was queried.
     */
    abstract fun getOrderIdStart(purchaseInfo: PurchaseInfo?, productDetails: PurchaseProductDetails?)
    abstract fun getOrderIdEnd(code: Int, msg: String?, orderInfo: OrderInfo?)
    abstract fun queryProductStart(productId: String?)
    abstract fun queryProductEnd(code: Int, msg: String?, productDetails: PurchaseProductDetails?)
    abstract fun inAppPurchaseStart(orderInfo: OrderInfo?)
    abstract fun inAppPurchaseEnd(code: Int, msg: String?, storePurchaseData: StorePurchaseData?)
    /**
     * Gets the purchase as the store returned it; deliverEnd reports the purchase data after
     * delivery.
     */
    abstract fun deliverStart(originalPurchase: StorePurchaseData?)
    abstract fun deliverEnd(code: Int, msg: String?, purchaseData: StorePurchaseData?)
    abstract fun consumeStart(storePurchaseData: StorePurchaseData?)
    abstract fun consumeEnd(code: Int, msg: String?, purchaseData: StorePurchaseData?)
    /**
     * Batch form: a single call for a list of purchases, answered by the four-argument consumeEnd.
     */
    abstract fun consumeStart(storePurchaseDatas: List<StorePurchaseData>?)
    abstract fun consumeEnd(code: Int, msg: String?, succList: List<StorePurchaseData>?, unConsumeMap: Map<StorePurchaseData, PurchaseError>?)
    abstract fun queryPurchaseStart(purchaseInfo: PurchaseInfo?)
    abstract fun queryPurchaseEnd(code: Int, msg: String?, storePurchaseDatas: MutableList<StorePurchaseData>?)
    abstract fun resupplyStart(originalPurchases: StorePurchaseData?)
    abstract fun resupplyEnd(code: Int, msg: String?, storePurchases: StorePurchaseData?)
    abstract fun acknowledgeStart(storePurchaseData: StorePurchaseData?)
    abstract fun acknowledgeEnd(code: Int, msg: String?, purchaseData: StorePurchaseData?)
    /**
     * Batch form, answered by the acknowledgeEnd that takes a success list and unAckMap.
     */
    abstract fun acknowledgeStart(storePurchaseDatas: List<StorePurchaseData>?)
    abstract fun acknowledgeEnd(code: Int, msg: String?, succList: List<StorePurchaseData>?, unAckMap: Map<StorePurchaseData, PurchaseError>?)
}
