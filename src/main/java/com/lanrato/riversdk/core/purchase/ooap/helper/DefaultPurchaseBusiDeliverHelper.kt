/*
 * Handles ordinary purchases whose store orderId is missing. handleMissPlatformOrderId fills empty
 * orderIds and remembers the batch, so instanceOf still matches those purchases after their
 * orderId has been set, and onResupplySuccess then removes each one from that list. The list is
 * per-instance state and is replaced in full on each handleMissPlatformOrderId call.
 */
package com.lanrato.riversdk.core.purchase.ooap.helper

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.data.annotation.RiverLogger
import com.lanrato.riversdk.r1.S.OrderIdHelper
import com.lanrato.riversdk.r1.a.StringUtil

class DefaultPurchaseBusiDeliverHelper : BaseOOAPBusinessDeliverHelper() {

    private var missOrderIdDataList: MutableList<StorePurchaseData>? = null
    private val ORDERID_PREFIX = "ORDER37_"

    override fun rewardType(): String {
        return "0"
    }

    /**
     * Uses the developer payload as the SDK order id when it is non-empty, and otherwise ORDER37_
     * plus the OrderIdHelper suffix.
     */
    override fun mockSDKOrderId(purchaseData: StorePurchaseData): String {
        return if (StringUtil.isNotEmpty(purchaseData.developerPayload)) {
            purchaseData.developerPayload
        } else {
            ORDERID_PREFIX + OrderIdHelper.buildOrderIdSuffix(purchaseData.originPurchaseData)
        }
    }

    @RiverLogger
    fun handleMissPlatformOrderId(purchaseDatas: List<StorePurchaseData>?) {
        LogHelper.d("DefaultPurchaseBusiDeliverHelper", "handleMissPlatformOrderId purchaseDatas=$purchaseDatas")
        if (purchaseDatas.isNullOrEmpty()) return
        for (purchaseData in purchaseDatas) {
            if (StringUtil.isEmpty(purchaseData.orderId)) {
                // For a GOOGLEPLAY purchase this gives GOOGLEPLAY_ followed by the suffix. Ids
                // that are already present are kept.
                purchaseData.orderId = "${purchaseData.platform.name}_${OrderIdHelper.buildOrderIdSuffix(purchaseData.originPurchaseData)}"
            }
            LogHelper.i("DefsPurBusiDeliverHelper", "handleMissPlatformOrderId purchaseData:${StringUtil.toLogString(purchaseData)}")
        }
        missOrderIdDataList = purchaseDatas.toMutableList()
    }

    override fun instanceOf(
        context: Context?,
        purchaseData: StorePurchaseData?
    ): Boolean {
        // A null purchase gives false. An empty orderId matches directly, and otherwise membership
        // in the remembered list decides.
        var result = if (purchaseData != null) StringUtil.isEmpty(purchaseData.orderId) else false
        if (!result) {
            if (missOrderIdDataList != null && !missOrderIdDataList.isNullOrEmpty()) {
                result = missOrderIdDataList!!.contains(purchaseData)
            }
        }
        return result
    }

    fun onResupplySuccess(purchaseData: StorePurchaseData?) {
        if (missOrderIdDataList != null && !missOrderIdDataList.isNullOrEmpty()) {
            missOrderIdDataList!!.remove(purchaseData)
        }
    }

}
