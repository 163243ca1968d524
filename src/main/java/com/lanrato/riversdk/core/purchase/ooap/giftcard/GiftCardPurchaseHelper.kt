/*
 * Recognizes gift card purchases and supplies their order identifiers. A product counts as a gift
 * card when its id starts with the lowercase prefix 37promo_ or appears in the pipe-separated list
 * from the SDK settings, and instanceOf applies this test. Mocked SDK orders get a 37PROMO_ id.
 * handleMissPlatformOrderId, which GiftCardPurchaseFilter calls, gives each found purchase a
 * PROMO_ id, and both ids end with the same OrderIdHelper suffix built from the raw purchase data.
 */
package com.lanrato.riversdk.core.purchase.ooap.giftcard

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.core.purchase.ooap.helper.BaseOOAPBusinessDeliverHelper
import com.lanrato.riversdk.r1.S.OrderIdHelper
import com.lanrato.riversdk.r1.a.StringUtil

class GiftCardPurchaseHelper : BaseOOAPBusinessDeliverHelper() {
    private val TAG = "GiftCardPurchaseHelper"
    private val GIFT_CARD_PRODUCTID_PREFIX = "37promo_"
    private val GIFT_CARD_RES_STRING_KEY = "r1_sdk_gift_card_productids"
    private val GIFT_CARD_37ORDERID_PREFIX = "37PROMO_"
    private val GIFT_CARD_ORDERID_PREFIX = "PROMO_"

    override fun rewardType(): String {
        return "3"
    }

    override fun mockSDKOrderId(purchaseData: StorePurchaseData): String {
        return "$GIFT_CARD_37ORDERID_PREFIX${OrderIdHelper.buildOrderIdSuffix(purchaseData.originPurchaseData)}"
    }

    /**
     * Reads the settings again on every call. A setting of "a|b" yields [a, b], and an empty or
     * null setting yields an empty list.
     */
    private fun getGiftCardProductIds(context: Context?): List<String> {
        val settings = SDKInformation.getInstance().getRiverSDKSettings(context)
        val giftCardProductIds = settings.giftCardProductIds
        if (StringUtil.isNotEmpty(giftCardProductIds)) {
            val list = giftCardProductIds!!.split("|")
            LogHelper.i(TAG, "getGiftCardProductIds found res gift card id list:${list.joinToString()}")
            return list
        }
        return emptyList()
    }

    /**
     * 判断是否为Gift Card商品
     * 满足前缀为"37promo_"或者res里配有的商品ID
     */
    private fun isGiftCardProduct(context: Context?, productId: String): Boolean {
        // The prefix match is case-sensitive, so an id such as 37PROMO_x qualifies only when it is
        // listed in the settings.
        return StringUtil.isNotEmpty(productId) &&
                (productId.startsWith(GIFT_CARD_PRODUCTID_PREFIX) || getGiftCardProductIds(context).contains(productId))
    }

    /**
     * 对于Gift Card商品的Miss订单，赋值channel订单号
     */
    fun handleMissPlatformOrderId(giftCardDatas: List<StorePurchaseData>?) {
        if (giftCardDatas.isNullOrEmpty()) return
        for (purchaseData in giftCardDatas) {
            // Replaces any orderId already present, whereas the default helper fills only empty
            // ones.
            purchaseData.orderId = "$GIFT_CARD_ORDERID_PREFIX${OrderIdHelper.buildOrderIdSuffix(purchaseData.originPurchaseData)}"
            LogHelper.i(TAG, "handleMissPlatformOrderId purchaseData:${StringUtil.toLogString(purchaseData)}")
        }
    }

    override fun instanceOf(
        context: Context?,
        purchaseData: StorePurchaseData?
    ): Boolean {
        return if (purchaseData != null) {
            return  isGiftCardProduct(context, purchaseData.productId)
        } else false
    }
}
