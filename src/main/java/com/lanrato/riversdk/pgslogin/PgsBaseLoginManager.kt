/*
 * Adapts the shared login flow to Play Games Services sign-in. Status changes are handed to
 * PgsManagerImpl, which can mark the current PGS id as unbound on a retry code. Server JSON
 * results are flattened into a string map for the caller. loginByPgs replays the login result that
 * PgsManagerImpl holds, together with the saved user type.
 */
package com.lanrato.riversdk.pgslogin

import android.app.Activity
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.login.GlobalLoginDao
import com.lanrato.riversdk.login2.GlobalLoginManager
import com.lanrato.riversdk.utils.StringUtils
import org.json.JSONObject

object PgsBaseLoginManager : GlobalLoginManager() {
	override fun onLoginStatusChanged(activity: Activity?, statusCode: Int) {
		PgsManagerImpl.handlePgsLoginStatus(activity, statusCode)
	}

	override fun dispatchJsonResult(
		activity: Activity, userType: UserType, msg: String, result: JSONObject, callback: ResultCallback2<Map<String, String>>
	) {
		// Every key is copied even when it is absent, because optString yields an empty string for
		// a missing key, so callers always receive all fourteen entries. USER_TYPE and msg come
		// from the arguments rather than from the JSON.
		val params: MutableMap<String, String> = HashMap()
		val uid = result.optString("UID")
		val timestamp = result.optString("TIMESTAMP")
		val loginAccount = result.optString("LOGIN_ACCOUNT")
		val gameToken = result.optString("GAME_TOKEN")
		val loginToken = result.optString("LOGIN_TOKEN")
		val sid = result.optString("SID")
		val pid = result.optString("PID")
		val needComplete = result.optString("NEED_COMPLETE")
		val remark = result.optString("REMARK")
		val isUpgrade = result.optString("IS_UPGRADE")
		val upgradeName = result.optString("UPGRADE_NAME")
		val isBindPgs = result.optString("IS_BIND_PGS")
		params["USER_TYPE"] = userType.toString()
		params["UID"] = uid
		params["msg"] = msg
		params["TIMESTAMP"] = timestamp
		params["LOGIN_ACCOUNT"] = loginAccount
		params["GAME_TOKEN"] = gameToken
		params["LOGIN_TOKEN"] = loginToken
		params["SID"] = sid
		params["PID"] = pid
		params["NEED_COMPLETE"] = needComplete
		params["REMARK"] = remark
		params["IS_UPGRADE"] = isUpgrade
		params["UPGRADE_NAME"] = upgradeName
		params["IS_BIND_PGS"] = isBindPgs
		callback.onSuccess(1, params)
	}

	fun loginByPgs(activity: Activity, callback: ResultCallback2<Map<String, String>>) {
		val result = PgsManagerImpl.getPgsLoginResult()
		val curUserTypeStr = GlobalLoginDao.getUserType(activity)
		// An empty or missing saved user type leaves NULL_TYPE instead of being parsed.
		var userType: UserType = UserType.NULL_TYPE
		if (StringUtils.isNotEmpty(curUserTypeStr)) {
			userType = UserType.toUserType(curUserTypeStr)
		}
		LogHelper.i("GlobalBaseLoginManager", "PGSManager LOGIN:$result，userType:$curUserTypeStr")
		// With no stored PGS result the callback is never invoked, so the caller gets no answer
		// from this path; the message passed on is null.
		if (result != null) {
			handleCallbackSuccess(activity, userType, null, result, callback)
		}
	}
}
