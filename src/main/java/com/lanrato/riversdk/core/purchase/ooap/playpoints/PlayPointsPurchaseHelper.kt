/*
 * Decides whether a store purchase is a play-points product and builds the generated order ids for
 * such purchases. A product matches if its id has the "37points_" prefix or is listed in the SDK
 * settings string. Both generated ids come from a hash of originPurchaseData with a different
 * prefix. The test-stage platform id ("POINTS_") is set by PlayPointsPurchaseFilter. The
 * "37POINTS_" id comes from mockSDKOrderId. Reward type is "2".
 */
package com.lanrato.riversdk.core.purchase.ooap.playpoints

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.core.purchase.ooap.helper.BaseOOAPBusinessDeliverHelper
import com.lanrato.riversdk.r1.S.OriginDataHasher
import com.lanrato.riversdk.r1.a.PurchaseLogUtils

/**
 * 类描述：gp objects as payment cash 业务处理类
 */
class PlayPointsPurchaseHelper : BaseOOAPBusinessDeliverHelper() {

    private val TAG = "PlayPointsPursHelper"

    private val PLAYPOINTS_PRODUCTID_PREFIX = "37points_"

    private val PLAYPOINTS_37ORDERID_PREFIX = "37POINTS_"

    private val PLAYPOINTS_PLATFORM_ORDERID_PREFIX = "POINTS_"

    override fun instanceOf(context: Context?, purchaseData: StorePurchaseData?): Boolean {
        // A null purchaseData leaves this false without reading settings.
        var instanceOf = false
        purchaseData?.let {
            instanceOf = isPlayPointsProduct(context, it.productId)
        }
        return instanceOf
    }

    /**
     * The check is case-sensitive. For example, "37points_gem" matches by prefix, while "gem100"
     * matches only if the settings hold something like "gem100|gem200". The non-empty check stops
     * an empty id from matching the empty entry that "a||b" would split into.
     */
    fun isPlayPointsProduct(context: Context?, productId: String): Boolean {
        if (PurchaseLogUtils.isNotEmpty(productId)
            && (productId.startsWith(PLAYPOINTS_PRODUCTID_PREFIX) || getPlayPointsProductIds(context).contains(productId))
        ) {
            return true
        }
        return false
    }

    override fun rewardType() = "2"

    private fun getPlayPointsProductIds(context: Context?): List<String> {
        // The settings are read again on every call, so a settings change takes effect on the next
        // check.
        val playPointsProductIds = SDKInformation.getInstance().getRiverSDKSettings(context).playPointsProductIds
        if (PurchaseLogUtils.isNotEmpty(playPointsProductIds)) {
            // Kotlin split with a String argument treats "|" literally, not as a regex.
            val splitProductList = playPointsProductIds!!.split("|")
            LogHelper.i(TAG, "getPlayPointsProductIds found res play points id list:${splitProductList.joinToString()}")
            return splitProductList
        }
        return emptyList()
    }

    /**
     * 处理points历史订单缺失的平台orderId
     */
    fun handlePointsPurchasesInTestStage(playPointsDatas: List<StorePurchaseData>?) {
        if (playPointsDatas.isNullOrEmpty()) {
            return
        }
        for (purchaseData in playPointsDatas) {
            // Any existing orderId is overwritten. The new value depends only on
            // originPurchaseData.
            purchaseData.orderId = "$PLAYPOINTS_PLATFORM_ORDERID_PREFIX${OriginDataHasher.hash(purchaseData.originPurchaseData)}"
            LogHelper.i(TAG, "handlePointsPurchasesInTestStage purchaseData:${PurchaseLogUtils.toLogString(purchaseData)}")
        }
    }

    override fun mockSDKOrderId(purchaseData: StorePurchaseData): String {
        // The "37POINTS_" prefix keeps this id apart from the "POINTS_" platform id made from the
        // same hash.
        return "$PLAYPOINTS_37ORDERID_PREFIX${OriginDataHasher.hash(purchaseData.originPurchaseData)}"
    }
}
