/*
 * Identifies gift-card purchases and tags them with signed ids. A purchase counts as a gift card
 * when its product id starts with the lowercase promo prefix or appears in the pipe-separated list
 * from the SDK settings. buildDeveloperPayload and markMissingOrderIds both build their value from
 * SignUtils.sign of the purchase's original data and differ only in the prefix they put in front.
 * The settings list is read again and split on every check, so a change to it applies to the next
 * purchase examined.
 */
package com.lanrato.riversdk.giftcard

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.purchasedeliver.BaseDeliverHelper
import com.lanrato.riversdk.sign.SignUtils
import com.lanrato.riversdk.utils.StringUtils

/**
 * 礼品卡购买交易助手
 */
class GiftCardPurchaseHelper : BaseDeliverHelper() {

    private val tag = "GiftCardPurchaseHelper"
    private val promoPrefix = "37promo_"
    private val giftCardIdsKey = "r1_sdk_gift_card_productids"
    private val promoPrefixUpper = "37PROMO_"
    private val promoPrefixPlain = "PROMO_"

    /**
     * 判断是否为礼品卡消费品
     */
    override fun isPendingPurchase(context: Context?, purchaseData: StorePurchaseData?): Boolean {
        // A null purchase is never a gift card, because the elvis turns the null result of let
        // into false.
        return  purchaseData?.let {
            isGiftCardProduct(context, it.productId)
        } ?: false
    }

    /**
     * 判断是否为礼品卡商品Id
     * 前缀以37promo_开头
     * 或者配置的r1_sdk_gift_card_productids
     */
    private fun isGiftCardProduct(context: Context?, productId: String): Boolean {
        // The prefix test is case-sensitive, so an id such as 37PROMO_x matches only if it is
        // listed in the settings. An empty id returns false before the settings are read.
        return StringUtils.isNotEmpty(productId) && (productId.startsWith(promoPrefix) ||
                getGiftCardProductIds2(context).contains(productId))
    }

    /**
     * 设置cp透传数据
     */
    override fun buildDeveloperPayload(data: StorePurchaseData): String {
        return promoPrefixUpper + SignUtils.sign(data.originPurchaseData)
    }

    /**
     * 标记訂單號
     */
    fun markMissingOrderIds(giftCardDatas: List<StorePurchaseData>?) {
        if (!giftCardDatas.isNullOrEmpty()) {
            for (purchaseData in giftCardDatas) {
                // Each order id is overwritten in place, so the objects in the caller's list hold
                // the new PROMO_ id afterwards.
                val newOrderId = promoPrefixPlain + SignUtils.sign(purchaseData.originPurchaseData)
                purchaseData.orderId = newOrderId
                LogHelper.i(tag, "handleMissPlatformOrderId purchaseData:" + StringUtils.toLogString(purchaseData))
            }
        }
    }

    /**
     * 获取r1_sdk_gift_card_productids
     */
    private fun getGiftCardProductIds2(context: Context?) : List<String> {
        val giftCardProductIds = SDKInformation.getInstance().getRiverSDKSettings(context).giftCardProductIds
        return if (StringUtils.isNotEmpty(giftCardProductIds)) {
            // Entries are not trimmed: "a|b" gives [a, b], but "a| b" gives [a, " b"], which never
            // equals b.
            val giftCardProductIdArray = giftCardProductIds!!.split("|")
            LogHelper.i(tag, "getGiftCardProductIds found res gift card id list:" + giftCardProductIdArray.joinToString())
            giftCardProductIdArray
        } else {
            listOf()
        }
    }

    override fun getReward(): String {
        return "3"
    }

}
