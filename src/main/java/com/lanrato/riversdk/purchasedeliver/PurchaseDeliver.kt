/*
 * Contract for purchase delivery: shouldDeliver decides whether to deliver, buildOrderInfo2 turns
 * store purchase data into an OrderInfo, getReward supplies the reward value, and
 * isPendingPurchase flags pending purchases. It is implemented by BaseDeliverHelper and
 * DefaultDeliverHelper.
 */
package com.lanrato.riversdk.purchasedeliver

import android.content.Context
import com.lanrato.riversdk.core.purchase.model.OrderInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData

interface PurchaseDeliver {
    /**
     * 判断是否继续发货
     */
    fun shouldDeliver(context: Context?, purchaseData: StorePurchaseData): Boolean

    /**
     * build orderInfo for the store purchase
     */
    fun buildOrderInfo2(purchaseInfo: PurchaseInfo,
                        purchaseData: StorePurchaseData): OrderInfo

    /**
     * 写入 PurchaseInfo 的 reward 值
     */
    fun getReward(): String

    /**
     * 判断是否为未处理的补单订单
     */
    fun isPendingPurchase(context: Context?, purchaseData: StorePurchaseData?): Boolean
}
