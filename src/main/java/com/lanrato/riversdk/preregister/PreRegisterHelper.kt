/*
 * Supplies the pre-registration rules to the delivery flow. A purchase qualifies only if its
 * product id equals the pre-register product id and its platform is Google Play, and delivery goes
 * ahead only for users who may come from pre-registration and have not yet received the reward.
 * The developer payload and the order id are both built from a signature of the raw purchase data,
 * each under its own prefix.
 */
package com.lanrato.riversdk.preregister

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.purchase.ProductIdProvider
import com.lanrato.riversdk.purchasedeliver.BaseDeliverHelper
import com.lanrato.riversdk.sign.SignUtils
import com.lanrato.riversdk.utils.StringUtils

class PreRegisterHelper : BaseDeliverHelper() {
    private val tag = "PreRegisterHelper"
    private val preRegPrefix = "PRE_REGISTER_"

    private val platformPreRegPrefix = "PLAT_PRE_REG_"


    override fun isPendingPurchase(
        context: Context?,
        storePurchaseData: StorePurchaseData?
    ): Boolean {
        if (storePurchaseData == null)
            return false

        val preRegisterProductId = ProductIdProvider.getPreRegisterProductId(context)
        // Both conditions must hold, so a matching product id bought on another platform is not
        // treated as pending.
        return storePurchaseData.productId == preRegisterProductId && isGooglePlay(storePurchaseData.platform)
    }

    override fun getReward(): String = "1"

    override fun buildDeveloperPayload(storePurchaseData: StorePurchaseData): String {
        return preRegPrefix + SignUtils.sign(storePurchaseData.originPurchaseData)
    }

    /**
     * 仅来自预注册且尚未领取过预注册奖励的用户才发放
     */
    override fun shouldDeliver(
        context: Context?,
        storePurchaseData: StorePurchaseData
    ): Boolean {
        // This only rejects when the flag has been set and is false; while it is still unset, the
        // user is treated as possibly from pre-registration and passes on to the reward check.
        if (!UserInformation.getInstance().isFromPreRegisterNotSet
            && !UserInformation.getInstance().isFromPreRegister) {
            LogHelper.d(tag, "用户不是来自于预注册！")
            return false
        }

        if (helper.hasReceivedPreRegisterReward(context)) {
            LogHelper.i(tag, "you had got the pre-register reward.")
            return false
        }
        return true
    }

    private fun isGooglePlay(platform: PlatformInfo.Platform): Boolean {
        return platform == PlatformInfo.Platform.GOOGLEPLAY
    }

    /**
     * Overwrites the orderId of every item in place, so callers see the new ids in their own list;
     * null or empty input does nothing.
     */
    fun handleMissingOrderIds(preRegisterDatas: List<StorePurchaseData>?) {
        if (preRegisterDatas.isNullOrEmpty()) return

        var purchaseData: StorePurchaseData
        for (i in preRegisterDatas.indices) {
            purchaseData = preRegisterDatas[i]
            purchaseData.orderId = platformPreRegPrefix + SignUtils.sign(purchaseData.originPurchaseData)
            LogHelper.i(tag, "handleMissPlatformOrderId purchaseData:" + StringUtils.toLogString(purchaseData))
        }
    }
}
