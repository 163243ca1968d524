/*
 * Overrides handle only to pass the callback parameters, null included, straight to the base
 * class.
 */
package com.lanrato.riversdk.callback

import com.lanrato.riversdk.sdkcallback.CallbackHolder.CallbackParams

class CallbackHandlerTwo : CallbackHandler() {
    override fun handle(callbackParams: CallbackParams?): Boolean {
        return super.handle(callbackParams)

    }
}
