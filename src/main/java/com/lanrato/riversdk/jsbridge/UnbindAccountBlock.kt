/*
 * Coroutine block that gets a result from GlobalBindManager.queryBindStatusForGame for the
 * requested user type. It passes that result to the game through the presenter only on success,
 * and on every outcome answers the page's JS callback with bind info from the result's code and
 * message.
 */
package com.lanrato.riversdk.jsbridge

import android.app.Activity
import com.lanrato.riversdk.bind.GlobalBindManager
import com.lanrato.riversdk.bridge.JsBridgeBase.JsCallback
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.login.model.UserType
import kotlinx.coroutines.CoroutineScope

/**
 * Unbinds the platform the page asked for, tells the game on success and answers the page with
 * the bind info.
 */
class UnbindAccountBlock(
    private val activity: Activity,
    private val userType: UserType,
    private val presenter: GlobalJSPresenter,
    private val jsCallback: JsCallback,
    private val callback: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val result = GlobalBindManager.queryBindStatusForGame(activity, userType)
        LogHelper.d(TAG, "unbind userType=$userType code=${result.code} msg=${result.msg}")
        if (result.isSuccess()) {
            presenter.callbackAccountUnbindInfo2Game(userType, result.msg)
        }
        // This also runs on failure, so the page always gets an answer.
        jsCallback.onFinished(callback, presenter.buildPlatBindInfo(activity, result.code, result.msg, ""))
    }

    companion object {
        private const val TAG = "UnbindAccountBlock"
    }
}
