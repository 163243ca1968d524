package com.lanrato.riversdk.jsbridge

import android.app.Activity
import com.lanrato.riversdk.bind.GlobalLoginManager
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ToastUtil
import com.lanrato.riversdk.core.callback.SDKCallback
import kotlinx.coroutines.CoroutineScope

/**
 * Logs out from the page: on success the game's SWITCH callback gets the logout result and the
 * page closes; on failure the message is shown.
 */
class LogoutBlock(
    private val activity: Activity,
    private val presenter: GlobalJSPresenter,
    private val switchCallback: SDKCallback?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val result = GlobalLoginManager.logout(activity, null)
        LogHelper.d(TAG, "logout presenter=$presenter code=${result.code} msg=${result.msg}")
        if (result.isSuccess()) {
            switchCallback?.onResult(result.code, result.data ?: emptyMap())
            activity.finish()
        } else {
            ToastUtil.toastByData(activity, result.msg)
        }
    }

    companion object {
        private const val TAG = "LogoutBlock"
    }
}
