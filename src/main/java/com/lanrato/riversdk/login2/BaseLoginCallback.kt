package com.lanrato.riversdk.login2

import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.listener.CallbackListener

/**
 * Platform sign-in listener that reports cancel, error and failure as a failure of the login callback.
 */
abstract class BaseLoginCallback(
    private val context: Context,
    private val callback: ResultCallback2<Map<String, String>>?
) : CallbackListener<Bundle> {

    override fun onCancel() {
        onFailure(-1, ResourceUtils.getString(context, "r1_user_cancel"))
    }

    override fun onError(code: Int, msg: String, params: MutableMap<String, String>) {
        onFailure(code, msg)
    }

    override fun onFailure(code: Int, msg: String) {
        callback?.onFailure(code, msg)
    }
}
