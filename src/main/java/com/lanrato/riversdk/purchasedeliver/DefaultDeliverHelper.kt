/*
 * Default delivery helper that keeps track of pending purchases. handleMissingPlatformOrderId
 * fills in empty order ids and replaces the pending list with the given purchases.
 * isPendingPurchase treats a purchase as pending if its orderId is empty or it is in that list,
 * and removePendingPurchase drops an entry once it has been handled. The developer payload is the
 * store's own payload when one exists, otherwise ORDER_ID_PREFIX followed by SignUtils.sign of the
 * original purchase data. The reward is always "0".
 */
package com.lanrato.riversdk.purchasedeliver

import android.content.Context
import com.lanrato.riversdk.annotation.PublicApi
import com.lanrato.riversdk.sign.SignUtils
import com.lanrato.riversdk.utils.StringUtils
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData

class DefaultDeliverHelper : BaseDeliverHelper() {

    /**
     * 记录当前未处理完毕的补单
     */
    private var pendingPurchases: MutableList<StorePurchaseData>? = null

    /**
     * orderId 为空，或在待处理补单列表中的订单，视为补单
     */
    override fun isPendingPurchase(context: Context?,
                                   purchaseData: StorePurchaseData?): Boolean {
        // A purchase with an empty orderId returns true at once, without checking the list.
        var isPendingPurchase =
            purchaseData != null && StringUtils.isEmpty(purchaseData.orderId)
        if (!isPendingPurchase && pendingPurchases != null
            && pendingPurchases?.isNotEmpty() == true
        ) {
            // List.contains matches by StorePurchaseData's equals. The list holds the same objects
            // whose orderId was filled in place, so they still count as pending after that fill.
            isPendingPurchase =
                purchaseData != null && pendingPurchases?.contains(purchaseData) ?: false
        }
        return isPendingPurchase
    }

    /**
     * A null argument, or one not in the list, leaves the list unchanged.
     */
    fun removePendingPurchase(purchaseData: StorePurchaseData?) {
        if (pendingPurchases != null && pendingPurchases?.isNotEmpty() == true) {
            pendingPurchases?.remove(purchaseData)
        }
    }

    override fun buildDeveloperPayload(purchaseData: StorePurchaseData): String {
        // A non-empty store payload is used as is. Otherwise the payload is built from the prefix
        // and the signature.
        val developerPayload: String = if (StringUtils.isNotEmpty(purchaseData.developerPayload)) {
            purchaseData.developerPayload
        } else {
            "$ORDER_ID_PREFIX${SignUtils.sign(purchaseData.originPurchaseData)}"
        }
        return developerPayload
    }

    /**
     * 为缺少 orderId 的订单补全 orderId，并记录为待处理补单
     */
    @PublicApi
    fun handleMissingPlatformOrderId(purchaseDatas: List<StorePurchaseData>?) {
        LogHelper.d(
            TAG,
            "handleMissPlatformOrderId purchaseDatas=$purchaseDatas"
        )
        // A null or empty list returns without touching pendingPurchases, so any earlier pending
        // list stays in place.
        if (purchaseDatas != null && purchaseDatas.isNotEmpty()) {
            for (purchaseData in purchaseDatas) {
                // orderId 为空时，用平台名和原始购买数据生成
                if (StringUtils.isEmpty(purchaseData.orderId)) {
                    // This changes the caller's object. For example, a GOOGLEPLAY purchase becomes
                    // "GOOGLEPLAY_" followed by the signature.
                    purchaseData.orderId =
                        purchaseData.platform.name + "_" + SignUtils.sign(
                            purchaseData.originPurchaseData
                        )
                }
                LogHelper.i(
                    "DefsPurBusiDeliverHelper",
                    "handleMissPlatformOrderId purchaseData:" + StringUtils.toLogString(purchaseData)
                )
            }

            // 每次调用此方法意味着会重新设定未处理完毕的订单
            pendingPurchases = purchaseDatas.toMutableList()
        }
    }

    /**
     * 默认 reward 为 "0"
     */
    override fun getReward(): String {
        return "0"
    }


    companion object {
        private const val TAG = "DefaultPurchaseBusiDeliverHelper"

        private val ORDER_ID_PREFIX = "ORDER37_"
    }

}
