/*
 * Pairs an in-app-message result code, with the known codes listed as constants below, with an
 * optional purchase token.
 */
package com.lanrato.riversdk.core.purchase.model

data class EapInAppMsgsResult(val code: Int, val purchaseToken: String?) {

    companion object {

        const val NO_ACTION_NEEDED = 0
        const val SUBSCRIPTION_STATUS_UPDATED = 1
        const val NAVIGATE_TO_DEV_APP_STORE = 2
    }
}
