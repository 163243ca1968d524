/*
 * Forwards every callback unchanged to the inherited onProcess, adding no status handling of its
 * own.
 */
package com.lanrato.riversdk.core.purchase.callback.processer.statuscode

import com.lanrato.riversdk.`r1$7`.a_2.a_3 as CallbackParams

internal class AmazonStoreUnitedHandler : b() {

    override fun onProcess(callbackParams: CallbackParams?): Boolean {
        return super.onProcess(callbackParams)
    }
}
