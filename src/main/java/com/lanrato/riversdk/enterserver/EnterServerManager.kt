/*
 * Reports role creation and server entry to the backend. Each companion function reads the current
 * login account and user id from UserInformation and game settings from SDKInformation. It signs
 * them, packs them with role fields into a Bundle, and hands a POST RequestTask to
 * RequestManager.execute. On a network error the same params are saved through BizDataReporter
 * under "createCharacter" or "enterServer". A response counts as success only when its "result"
 * field is 1, and either outcome is only logged. Only the role-creation failure path also reports
 * to RiverDataMonitor.
 */
package com.lanrato.riversdk.enterserver

import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.annotation.PublicApi
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.datastore2.BizDataReporter
import com.lanrato.riversdk.global2.EndpointUrls
import com.lanrato.riversdk.callback.ResultCallback as RequestCallback
import com.lanrato.riversdk.request.RequestManager
import com.lanrato.riversdk.request.RequestTask
import com.lanrato.riversdk.constants3.RoleData
import com.lanrato.riversdk.sign.SignUtils
import com.lanrato.riversdk.utils.StringUtils
import com.lanrato.riversdk.utils.TimeUtils
import org.json.JSONObject

/**
 * 上报创角与进服信息
 */
class EnterServerManager {

    companion object {

        /**
         * Tag for every log line here except the one in reportServerCodeAndRoleInfo's first line,
         * which passes its own literal.
         */
        private const val TAG = "EnterServerManager"

        /**
         * Sends only the identity fields and roleId/roleName, and sets no Context on the task,
         * unlike reportServerCodeAndRoleInfo.
         */
        fun reportCreateCharacter(roleData: RoleData) {
            LogHelper.i(TAG, "reportCreateCharacter roleData=${StringUtils.toLogString(roleData)}")
            //请求参数值
            val loginName = UserInformation.getInstance().loginAccount
            val uid: String = UserInformation.getInstance().userId
            // Read once so the signed value and the sent "timeStamp" param are identical; reading
            // the time twice could make them differ.
            val timeStamp: String = TimeUtils.getTimeStamp()
            val gameCode: String = SDKInformation.getInstance().gameConfig.getStringData("GAMECODE")
            // The signature covers loginName, uid, gameCode, timeStamp and the SECRETKEY config
            // value, concatenated in exactly that order. gameId, gameServerId and the role fields
            // are sent unsigned, and the secret itself is never put in params.
            val sign: String = SignUtils.sign(loginName + uid + gameCode + timeStamp +SDKInformation.getInstance().gameConfig.getStringData("SECRETKEY"))

            //请求参数
            val params = Bundle(16)
            // gameId comes from the PRODUCTID config entry, while gameCode comes from GAMECODE;
            // only gameCode is part of the signature.
            params.putString("gameId", SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID"))
            params.putString("gameCode", gameCode)
            params.putString("timeStamp", timeStamp)
            params.putString("sign", sign)
            params.putString("gameServerId", roleData.serverId)
            params.putString("loginName", loginName)
            params.putString("uid", uid)
            params.putString("roleId", roleData.roleId)
            params.putString("roleName", roleData.roleName)
            val requestManager = RequestManager.getInstance()
            val requestTask: RequestTask = RequestTask.obtain().apply {
                setDomainFunction(3)
                setUrl(EndpointUrls.createCharacterUrl)
                setRequestMethod(RequestTask.METHOD_POST)
                // The same params Bundle is wrapped again in the error callback, so the saved copy
                // matches what was sent.
                setRequestEntity(RequestEntity.obtain(params))
                callback = object : RequestCallback<JSONObject> {
                    override fun callbackError(error: String) {
                        LogHelper.w(TAG, "reportCreateCharacter net error msg = $error")
                        // A network error is recorded with the fixed code 10001 and the error text
                        // as the reason.
                        RiverDataMonitor.getInstance().trackCreateCharacterFailed(roleData, 10001, error)
                        //save create character request
                        BizDataReporter.getInstance().saveBizDataSync(
                            "createCharacter", RequestEntity.obtain(params))
                    }

                    override fun callbackSuccess(result: JSONObject?) {
                        // A null body gives null == 1, which is false. A missing "result" field
                        // makes optInt return 0. Both cases take the failure branch, e.g.
                        // {"result":0,"msg":"x"} logs "fail msg = x".
                        val isSuccess = result?.optInt("result") == 1
                        if (isSuccess) {
                            LogHelper.i(TAG, "reportCreateCharacter Enter Server Success!")
                        } else {
                            LogHelper.w(TAG, "reportCreateCharacter fail msg = ${result?.optString("msg")}")
                        }
                    }
                }
            }
            requestManager.execute(requestTask)
        }

        /**
         * Same signing and send flow as reportCreateCharacter, plus the caller's Context and four
         * extra role stats.
         */
        @PublicApi
        fun reportServerCodeAndRoleInfo(context: Context, roleData: RoleData) {
            LogHelper.d("EnterServerManager\$Companion", "reportServerCodeAndRoleInfo context=$context roleData=$roleData")
            //请求参数值
            val loginName = UserInformation.getInstance().loginAccount
            val uid: String = UserInformation.getInstance().userId
            val timeStamp: String = TimeUtils.getTimeStamp()
            val gameCode: String = SDKInformation.getInstance().gameConfig.getStringData("GAMECODE")
            val sign: String = SignUtils.sign(loginName + uid + gameCode + timeStamp +SDKInformation.getInstance().gameConfig.getStringData("SECRETKEY"))

            //请求参数
            val params = Bundle(16)
            params.putString("gameId", SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID"))
            params.putString("gameCode", gameCode)
            params.putString("timeStamp", timeStamp)
            params.putString("sign", sign)
            params.putString("gameServerId", roleData.serverId)
            params.putString("loginName", loginName)
            params.putString("uid", uid)
            params.putString("roleId", roleData.roleId)
            params.putString("roleName", roleData.roleName)
            // roleLevel, vipLevel, diamonds and castleLevel are sent only by this request and are
            // not covered by the signature.
            params.putString("roleLevel", roleData.roleLevel)
            params.putString("vipLevel", roleData.vipLevel)
            params.putString("diamonds", roleData.diamonds)
            params.putString("castleLevel", roleData.castleLevel)
            val requestManager = RequestManager.getInstance()
            val requestTask: RequestTask = RequestTask.obtain().apply {
                // Only this request attaches a Context to the task.
                setContext(context)
                setDomainFunction(3)
                setRequestMethod(RequestTask.METHOD_POST)
                setUrl(EndpointUrls.addServerUrl)
                setRequestEntity(RequestEntity.obtain(params))
                callback = object : RequestCallback<JSONObject> {
                    // Unlike role creation, a network error here is not reported to
                    // RiverDataMonitor; the params are only saved under "enterServer".
                    override fun callbackError(error: String) {
                        LogHelper.w(TAG, "reportServerCodeAndRoleInfo net error msg = $error")
                        //保存进服请求参数
                        BizDataReporter.getInstance().saveBizDataSync(
                            "enterServer", RequestEntity.obtain(params))
                    }

                    override fun callbackSuccess(result: JSONObject?) {
                        val isSuccess = result?.optInt("result") == 1
                        if (isSuccess) {
                            LogHelper.i(TAG, "reportServerCodeAndRoleInfo Enter Server Success!")
                        } else {
                            LogHelper.w(TAG, "reportServerCodeAndRoleInfo fail msg = ${result?.optString("msg")}")
                        }
                    }
                }
            }
            requestManager.execute(requestTask)
        }
    }

}
