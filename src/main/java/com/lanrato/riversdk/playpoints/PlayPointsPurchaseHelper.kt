/*
 * Decides which store purchases are Play Points purchases and builds the identifiers that mark
 * them for delivery. A product counts as Play Points if its id starts with the "37points_" prefix
 * or appears in the "|"-separated playPointsProductIds string read from the SDK settings. The
 * delivery flow calls isPendingPurchase and buildDeveloperPayload through BaseDeliverHelper. In
 * the test stage, markTestStageOrders rewrites each purchase's orderId in place.
 */
package com.lanrato.riversdk.playpoints

import android.content.Context

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.purchasedeliver.BaseDeliverHelper
import com.lanrato.riversdk.utils.StringUtils
import com.lanrato.riversdk.sign.SignUtils

class PlayPointsPurchaseHelper : BaseDeliverHelper() {
    private val logTag = "PlayPointsPursHelper"
    private val productIdPrefix = "37points_"
    private val orderIdPrefix = "37POINTS_"
    private val testOrderIdPrefix = "POINTS_"

    /**
     * A null purchaseData yields false, and no settings are read.
     */
    override fun isPendingPurchase(context: Context?, purchaseData: StorePurchaseData?): Boolean {
        return purchaseData?.let { isPlayPointsProductId(context, it.productId) } ?: false
    }

    fun isPlayPointsProductId(context: Context?, productId: String): Boolean {
        // An empty id returns false at once. The prefix test runs before the settings lookup, so
        // ids like "37points_gem" never read the settings.
        return StringUtils.isNotEmpty(productId) && (productId.startsWith(productIdPrefix) || // 1.放行37points_开头的商品Id
                        (getPlayPointsProductIds2(context).contains(productId))) // 2.通过外部配置的商品库来判断商品Id是否为Play Points的范畴
    }

    /**
     * Settings are read again on every call. Entries are not trimmed, so "a| b" yields " b", which
     * does not match "b". An empty or null setting gives an empty list.
     */
    private fun getPlayPointsProductIds2(context: Context?): List<String> {
        val pillsProductIdsStr = SDKInformation.getInstance().getRiverSDKSettings(context).playPointsProductIds
        return if (StringUtils.isNotEmpty(pillsProductIdsStr)) {
            val playPointsProductIdList = pillsProductIdsStr!!.split("|")
            LogHelper.i(logTag, "getPlayPointsProductIds found res play points id list:${playPointsProductIdList.joinToString()}")
            playPointsProductIdList
        } else {
            emptyList()
        }
    }

    /**
     * 游戏方透传参数
     */
    override fun buildDeveloperPayload(purchaseData: StorePurchaseData): String {
        // The payload is the uppercase order prefix followed by the signature of the raw store
        // purchase data, so the same purchase always gives the same payload.
        return orderIdPrefix + SignUtils.sign(purchaseData.originPurchaseData)
    }

    /**
     * 获取奖励发放方
     */
    override fun getReward(): String {
        return "2"
    }

    /**
     * 测试环境下手动拼接订单号
     */
    fun markTestStageOrders(playPointsDatas: List<StorePurchaseData>?) {
        // A null or empty list does nothing. Each element's orderId is overwritten with the test
        // prefix plus the signature of its raw data.
        playPointsDatas?.let {
            if (it.isNotEmpty()) {
                it.forEach { purchaseData ->
                    purchaseData.orderId = testOrderIdPrefix + SignUtils.sign(purchaseData.originPurchaseData)
                    LogHelper.i(logTag, "handlePointsPurchasesInTestStage purchaseData:${StringUtils.toLogString(purchaseData)}")
                }
            }
        }
    }
}
