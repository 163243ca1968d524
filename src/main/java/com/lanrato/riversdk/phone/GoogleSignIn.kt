package com.lanrato.riversdk.phone

import android.app.Activity
import android.os.Bundle
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.functions.googleplay.handler.GoogleCredentialAuthHandler
import com.lanrato.riversdk.listener.CallbackListener

/**
 * The Google sign-in of both login bases (login and bind): the Id token from the credential manager
 * goes on to [onSignedIn] (userId, authCode, idToken), the server request; a cancel or failure to the callback.
 */
internal object GoogleSignIn {

    fun signIn(
        activity: Activity,
        callback: ResultCallback2<Map<String, String>>,
        onSignedIn: (userId: String?, authCode: String?, idToken: String?) -> Unit
    ) {
        val config = PlatformInfo.platformConfigs.getValue(PlatformInfo.Platform.GOOGLE_CREDENTIAL)
        GoogleCredentialAuthHandler().auth(activity, config, 0, object : CallbackListener<Bundle> {
            override fun onSuccess(result: Bundle) {
                onSignedIn(result.getString("userId"), result.getString("authCode"), result.getString("idToken"))
            }

            override fun onCancel() {
                callback.onFailure(-1, ResourceUtils.getString(activity, "g1_sdk_cancel_text"))
            }

            override fun onError(code: Int, msg: String, params: MutableMap<String, String>) {
                callback.onFailure(code, msg)
            }

            override fun onFailure(code: Int, msg: String) {
                callback.onFailure(code, msg)
            }
        })
    }
}
