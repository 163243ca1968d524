/*
 * Handles the results of resupply requests for Play Points purchases. Server replies whose result
 * is not 1 and request failures are both reported through the helper's failure tracking. Delivery
 * only tags orders when the test stage is on. The helper passed in must be a
 * PlayPointsPurchaseHelper, or deliverPurchases throws ClassCastException.
 */
package com.lanrato.riversdk.playpoints

import com.lanrato.riversdk.resupply.ResupplyInfo
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.env.FeatureFlags
import com.lanrato.riversdk.purchase3.BasePurchaseHandler
import com.lanrato.riversdk.purchasedeliver.BaseDeliverHelper

import org.json.JSONObject

class PlayPointsResupplyHandler(helper: BaseDeliverHelper) : BasePurchaseHandler(helper) {

    override fun onResupplySuccess(data: JSONObject?, resupplyInfo: ResupplyInfo?) {
        if (data != null) {
            // 以服务端 result 的值为准来判断是否为补单成功
            val result = data.optInt("result")
            val msg = data.optString("msg")
            if (result != 1) {
                helper.trackPurchaseFailed("play_points_purchase", result, 20051, msg, resupplyInfo?.purchaseData, resupplyInfo?.orderInfo)
            }
        }
    }

    override fun onResupplyFailure(error: String?, resupplyInfo: ResupplyInfo?) {
        // A null error is rendered as "[10001]null" by the string template.
        helper.trackPurchaseFailed("play_points_purchase", 0, 20050, "[10001]$error", resupplyInfo?.purchaseData, resupplyInfo?.orderInfo)
    }

    /**
     * Outside the test stage this override does nothing with the list.
     */
    override fun deliverPurchases(purchaseList: List<StorePurchaseData>) {
        val purchaseHelper = helper as PlayPointsPurchaseHelper
        // 测试环境下需要 mark 订单
        if (FeatureFlags.isTestStage) {
            purchaseHelper.markTestStageOrders(purchaseList)
        }
    }
}
