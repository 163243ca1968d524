/*
 * Handles play-points purchases found in the purchase history and reports failed resupply
 * attempts. When matching purchases are found, the helper gives them generated order ids, but only
 * in the test stage. Each resupply result is sent to the helper's trackPurchaseFailed under the
 * "play_points_purchase" key, with code 20050 for errors and 20051 for rejected results.
 */
package com.lanrato.riversdk.core.purchase.ooap.playpoints

import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.core.purchase.ooap.filter.BaseOOAPHistoryFilter
import com.lanrato.riversdk.core.purchase.ooap.helper.BaseOOAPBusinessDeliverHelper
import com.lanrato.riversdk.f1.ResupplyInfo
import com.lanrato.riversdk.r1.StageChecker
import org.json.JSONObject

/**
 * 类描述：gp objects as payment cash 历史补单数据检测与补单过滤器
 */
class PlayPointsPurchaseFilter(helper: BaseOOAPBusinessDeliverHelper) : BaseOOAPHistoryFilter(helper) {

    /**
     * The helper passed to the constructor must be a PlayPointsPurchaseHelper, or this cast
     * throws.
     */
    override fun onFound(purchaseList: List<StorePurchaseData>) {
        (getHelper() as PlayPointsPurchaseHelper).run {
            // Outside the test stage the found purchases keep their order ids unchanged.
            if (StageChecker.isTestStage()) {
                handlePointsPurchasesInTestStage(purchaseList)
            }
        }
    }

    override fun onResupplyFailure(error: String, resupplyInfo: ResupplyInfo?) {
        // Failures are tracked with result 0, and the error text gets a fixed prefix.
        getHelper().trackPurchaseFailed("play_points_purchase", 0, 20050, "[10001]$error", resupplyInfo?.orderId, resupplyInfo?.platformOrderId)
    }

    override fun onResupplySuccess(t: JSONObject?, resupplyInfo: ResupplyInfo?) {
        t?.let {
            it.optInt("result").let { result ->
                val resultMsg = it.optString("msg")
                // Only result 1 counts as success. A missing "result" key makes optInt return 0,
                // which is tracked as a failure. A null response tracks nothing.
                if (result != 1) {
                    getHelper().trackPurchaseFailed("play_points_purchase", result, 20051, resultMsg, resupplyInfo?.orderId, resupplyInfo?.platformOrderId)
                }
            }
        }
    }
}
