/*
 * Recognises pre-register reward purchases and decides whether to deliver them. A purchase matches
 * only if its product id equals PreRegisterProduct's id and its platform is GOOGLEPLAY. Delivery
 * depends on the UserInformation pre-register flags, which PreRegisterPurchaseFilter sets, and on
 * whether purchaseDao already records a reward. Generated ids use a hash of originPurchaseData
 * with the "PRE_REGISTER_" or "PLAT_PRE_REG_" prefix.
 */
package com.lanrato.riversdk.core.purchase.ooap.preregister

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.core.purchase.ooap.helper.BaseOOAPBusinessDeliverHelper
import com.lanrato.riversdk.r1.S.OriginDataHasher
import com.lanrato.riversdk.r1.a.PurchaseLogUtils
import com.lanrato.riversdk.y0.PreRegisterProduct

/**
 * 类描述：pre register 业务处理类
 */
class PreRegisterHelper : BaseOOAPBusinessDeliverHelper() {

    private val TAG = "PreRegisterHelper"

    private val PRE_REGISTER_37ORDERID_PREFIX = "PRE_REGISTER_"

    private val PRE_REGISTER_ORDERID_PREFIX = "PLAT_PRE_REG_"

    override fun instanceOf(context: Context?, purchaseData: StorePurchaseData?): Boolean {
        purchaseData?.let {
            // Both the product id and the platform must match. A null purchaseData returns false.
            if (it.productId == PreRegisterProduct.getProductId(context) && validPreRegisterPlatform(it.platform)) {
                return true
            }
        }
        return false
    }

    private fun validPreRegisterPlatform(platform: PlatformInfo.Platform) = platform == PlatformInfo.Platform.GOOGLEPLAY

    override fun rewardType() = "1"

    override fun needDeliver(context: Context?, purchaseData: StorePurchaseData): Boolean {
        // Delivery goes ahead if either flag is true. If both are false, the reward is never
        // delivered.
        if (UserInformation.getInstance().isFromPreRegisterNotSet || UserInformation.getInstance().isFromPreRegister) {
            //检查预注册是否已经领取成功
            if (purchaseDao.hasPreRegisterReward(context)) {
                // An already recorded pre-register reward blocks delivery, so it is given only
                // once.
                LogHelper.i(TAG, "you had got the pre-register reward.")
                return false
            }
            return true
        }
        LogHelper.d(TAG, "用户不是来自于预注册！")
        return false
    }

    override fun mockSDKOrderId(purchaseData: StorePurchaseData): String {
        // Uses the "PRE_REGISTER_" prefix, which differs from the "PLAT_PRE_REG_" id set by
        // handleMissPlatformOrderId.
        return "$PRE_REGISTER_37ORDERID_PREFIX${OriginDataHasher.hash(purchaseData.originPurchaseData)}"
    }

    /**
     * 无平台orderId的情况下 手动生成一个内部使用的orderId
     */
    fun handleMissPlatformOrderId(preRegisterDatas: List<StorePurchaseData>?) {
        if (preRegisterDatas.isNullOrEmpty()) {
            return
        }
        for (purchaseData in preRegisterDatas) {
            // Replaces any existing orderId with an id derived only from originPurchaseData.
            purchaseData.orderId = "$PRE_REGISTER_ORDERID_PREFIX${OriginDataHasher.hash(purchaseData.originPurchaseData)}"
            LogHelper.i(TAG, "handleMissPlatformOrderId purchaseData:${PurchaseLogUtils.toLogString(purchaseData)}")
        }
    }
}
