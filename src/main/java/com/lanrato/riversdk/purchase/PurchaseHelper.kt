package com.lanrato.riversdk.purchase

import android.content.Context
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.utils.PrefsUtils

/**
 * Per-user purchase records kept on the device.
 */
class PurchaseHelper {

    /**
     * Whether the logged-in user has already been given the pre-registration reward.
     */
    fun hasReceivedPreRegisterReward(context: Context?): Boolean =
        PrefsUtils.getBoolean(context, PREFS, PRE_REGISTER_REWARD + UserInformation.getInstance().userId, false)

    companion object {
        private const val PREFS = "riversdk_purchase"
        private const val PRE_REGISTER_REWARD = "pre_register_reward_"
    }
}
