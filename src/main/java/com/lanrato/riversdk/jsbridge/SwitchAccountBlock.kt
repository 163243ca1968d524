/*
 * Coroutine block for the page's account switch. It asks GlobalLoginManager to switch the platform
 * account using the page's login params. It then reports the result to the game through the
 * presenter, and finally answers the page's JS callback with bind info built from the same code
 * and message.
 */
package com.lanrato.riversdk.jsbridge

import android.app.Activity
import com.lanrato.riversdk.bind.GlobalLoginManager
import com.lanrato.riversdk.bridge.JsBridgeBase.JsCallback
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.DataBundle
import kotlinx.coroutines.CoroutineScope

/**
 * Switches to the account the page asked for, reports the result to the game's SWITCH callback
 * and answers the page with the bind info.
 */
class SwitchAccountBlock(
    private val activity: Activity,
    private val loginParams: DataBundle,
    private val presenter: GlobalJSPresenter,
    private val jsCallback: JsCallback,
    private val callback: String,
    private val userType: UserType
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val result = GlobalLoginManager.switchPlatAccount(activity, loginParams)
        LogHelper.d(TAG, "switch userType=$userType code=${result.code} msg=${result.msg}")
        // The game hears first, and a result without data still gets an empty map.
        presenter.switchAccountCallback2Game(userType, result.code, result.msg, result.data ?: emptyMap())
        jsCallback.onFinished(callback, presenter.buildPlatBindInfo(activity, result.code, result.msg, ""))
    }

    companion object {
        private const val TAG = "SwitchAccountBlock"
    }
}
