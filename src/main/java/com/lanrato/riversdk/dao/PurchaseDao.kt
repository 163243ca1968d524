/*
 * Keeps one flag, whether third-party payment is enabled, in its own preferences file through
 * PrefsUtils; it reads as false until it is set.
 */
package com.lanrato.riversdk.dao

import android.content.Context
import com.lanrato.riversdk.utils.PrefsUtils

/**
 * Purchase flags kept in SharedPreferences.
 */
class PurchaseDao {

    fun isThirdPaymentEnabled(context: Context?): Boolean =
        PrefsUtils.getBoolean(context, PREFS_NAME, KEY_THIRD_PAYMENT, false)

    fun setThirdPaymentEnabled(context: Context?, enabled: Boolean) {
        PrefsUtils.putBoolean(context, PREFS_NAME, KEY_THIRD_PAYMENT, enabled)
    }

    companion object {
        private const val PREFS_NAME = "RIVERSDK_PURCHASE_SP_FILE"
        private const val KEY_THIRD_PAYMENT = "third_payment_enabled"
    }
}
