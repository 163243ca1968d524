/*
 * Adapts GoogleCredentialMgr to the AuthHandler contract, registered at route
 * "/googleplay/credential_auth". prepare calls getCredentialManager and then reports 1 to the
 * listener. auth forwards to authWithExtra, which dispatches on type: 0 logs in, 1 logs out, and 2
 * fails with 80002. Login uses the config's app id as the web client id and turns the AuthResult
 * into a Bundle. Both login and logout substitute a localized message when a failure arrives with
 * empty text. init, release and onActivityResult do nothing.
 */
package com.lanrato.riversdk.functions.googleplay.handler

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lanrato.riversdk.auth.AuthResult
import com.lanrato.riversdk.callback6.ResultCallback
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.component.core.model.PlatformInfo.PlatformConfig
import com.lanrato.riversdk.core.auth.AuthHandler
import com.lanrato.riversdk.functions.googleplay.login.credential.GoogleCredentialMgr
import com.lanrato.riversdk.listener.CallbackListener
import com.lanrato.riversdk.router.annotation.RiverRoute

@RiverRoute(path = "/googleplay/credential_auth")
class GoogleCredentialAuthHandler: AuthHandler() {

    /**
     * One manager per handler instance, shared by prepare, login and logout.
     */
    private val credentialManager = GoogleCredentialMgr()

    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, intent: Intent?) {

    }

    override fun getName(): String {
        return "GoogleCredentialAuth"
    }

    override fun init(context: Context?) {

    }

    override fun release(context: Context?) {
    }

    override fun prepare(context: Context, config: PlatformConfig, listener: CallbackListener<Int>?) {
        // The return value is ignored; success is reported with 1 regardless of what this call
        // does.
        credentialManager.getCredentialManager(context)
        listener?.onSuccess(1)
    }

    override fun auth(activity: Activity, config: PlatformConfig, type: Int, listener: CallbackListener<Bundle>?) {
        // Passes Bundle.EMPTY, and authWithExtra never reads extra anyway.
        authWithExtra(activity, config, type, Bundle.EMPTY, listener)
    }

    override fun authWithExtra(activity: Activity, config: PlatformConfig, type: Int, extra: Bundle,
                   listener: CallbackListener<Bundle>?) {
        // Any other type, e.g. 3, matches no branch, so the listener is never called.
        when (type) {
            // 登录
            0 -> login(activity, config, listener)
            // 登出
            1 -> logout(activity, config, listener)
            // 获取用户资料
            2 -> {
               listener?.onFailure(80002, "GOOGLEPLAY NOT SUPPORT GET_PROFILE!!")
            }
        }
    }

    private fun login(activity: Activity,
                      config: PlatformConfig, listener: CallbackListener<Bundle>?) {
        // A null app id becomes "", which is passed on to auth unchanged.
        val webClientId = config.getAppId() ?:""
        credentialManager.auth(activity, webClientId, object : ResultCallback<AuthResult> {
            override fun onSuccess(result: AuthResult) {
                // Capacity 2 is only a hint; four keys are added. authCode is always an empty
                // string, while userId and idToken come from the AuthResult.
                val resultData = Bundle(2)
                resultData.putString("authCode", "")
                resultData.putString("userId", result.id)
                resultData.putString("idToken", result.idToken)
                resultData.putString("msg", ResourceUtils.getString(activity, "r1_gp_login_success"))
                listener?.onSuccess(resultData)
            }

            override fun onCancel(msg: String) {
                listener?.onCancel()
            }

            // The status code is forwarded unchanged; only an empty message is replaced with the
            // r1_gp_login_fail resource string.
            override fun onFailed(status: Int, msg: String) {
                var errMsg = msg
                if (errMsg.isEmpty()) {
                    errMsg = ResourceUtils.getString(activity, "r1_gp_login_fail")
                }
                listener?.onFailure(status, errMsg)
            }

        })
    }

    private fun logout(activity: Activity,
                       config: PlatformConfig,
                       listener: CallbackListener<Bundle>?) {

        // config is accepted but not used for logout.
        credentialManager.delAuth(activity, object : ResultCallback<Int> {
            override fun onSuccess(result: Int) {
                val resultData = Bundle(2)
                // Success is signalled with the string "1", not an Int.
                resultData.putString("code", "1")
                resultData.putString("msg", "success")
                listener?.onSuccess(resultData)
            }

            override fun onCancel(msg: String) {
                listener?.onCancel()
            }

            // Same fallback as login, using the r1_gp_logout_fail resource string when msg is
            // empty.
            override fun onFailed(status: Int, msg: String) {
                var errMsg = msg
                if (errMsg.isEmpty()) {
                    errMsg = ResourceUtils.getString(activity, "r1_gp_logout_fail")
                }
                listener?.onFailure(status, errMsg)
            }

        })
    }


}
