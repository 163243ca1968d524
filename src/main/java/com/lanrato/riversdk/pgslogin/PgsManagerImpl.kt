package com.lanrato.riversdk.pgslogin

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.bind.GlobalBindManager
import com.lanrato.riversdk.captcha.model.UserBindInfo
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.eventbus.model.ThreadMode
import com.lanrato.riversdk.event.SDKEvent
import com.lanrato.riversdk.eventbus.DefaultEventBus
import com.lanrato.riversdk.eventbus.EventSubscriber
import com.lanrato.riversdk.login2.GlobalLoginManager
import com.lanrato.riversdk.utils.TimeUtils
import com.lanrato.riversdk.thirdparty.ThirdPartyChecker

/**
 * Keeps Play Games Services session and binding state in step with SDK account events. On a LOGIN
 * event with code 1 it picks a usable activity. If neither the current account nor the PGS id is
 * bound, it asks the server to bind them, and PgsBindCallback records the PGS id as bound. LOGOUT
 * and SWITCH_ACCOUNT events drop the PGS session. Login and bind requests are forwarded to
 * PgsBaseLoginManager and GlobalBindManager.
 */
object PgsManagerImpl : ThirdPartyChecker() {
	private val TAG = "GlobalPGSManagerImpl"

	/**
	 * Subscriptions are registered once, when the object is first accessed, so nothing here reacts
	 * to these events before that access.
	 */
	init {
		DefaultEventBus.apply {
			register(object : EventSubscriber<SDKEvent>(ThreadMode.BACKGROUND, "LOGIN", true, false, 0L, false) {
				override fun onReceive(sdkEvent: SDKEvent) {
					// LOGIN events with any other code are ignored.
					if (sdkEvent.code == 1) {
						if (!hasPlayGameSession()) {
							// 此时账号没有登录pgs，返回
							return
						}
						val currentActivity = RiverSDKApplicationProxy.getCurrentActivity()
						val gameActivity = sdkEvent.activity
						LogHelper.i(TAG, "subscribe LOGIN event, getCurrentActivity:$currentActivity gameActivity:$gameActivity")
						// The game's activity is preferred when it is valid; otherwise the current
						// activity is used. If that is also null, the event is dropped without
						// binding.
						val finialActivity: Activity = if (TimeUtils.isActivityValid(gameActivity)) gameActivity else currentActivity ?: return
						LogHelper.i(TAG, "subscribe LOGIN event, finialActivity :$finialActivity")
						bindPgsAccount(finialActivity, sdkEvent.params)
					}
				}
			})
			register(LogoutEventListener("LOGOUT"))
			register(LogoutEventListener("SWITCH_ACCOUNT"))
		}
	}

	/**
	 * Both logout and account switch use this listener, so either event removes the PGS session
	 * whatever else the event carries.
	 */
	class LogoutEventListener(eventType: Any) : EventSubscriber<SDKEvent>(eventType = eventType) {
		override fun onReceive(t: SDKEvent) {
			deletePgsSession()
		}
	}

	override fun loginWithPgs(
		activity: Activity,
		userId: String?,
		authCode: String?,
		idToken: String?,
		isAutoLogin: Boolean,
		pgsId: String?,
		serverAuthToken: String?,
		callback: ResultCallback2<Map<String, String>>
	) {
		PgsBaseLoginManager.requestGoogleGameLogin(activity, userId, authCode, idToken, isAutoLogin, pgsId, serverAuthToken, callback)
	}

	/**
	 * True only when PGS is available and a login result is held, which is the condition
	 * PhoneCheckLoginImpl uses to choose PGS login over its other paths.
	 */
	fun hasPgsSession(): Boolean = isPgsAvailable() && getPgsLoginResult() != null

	fun handlePgsLoginStatus(context: Context?, statusCode: Int) {
		if (GlobalLoginManager.ERROR_CODE_GOOGLE_GAME_RETRY == statusCode) {
			// 状态码300时，将当前PGS id标记为未绑定
			updatePgsBindStatus(context, mPgsId, false)
		}
		// This is logged for every status code, not only the retry one.
		LogHelper.d(TAG, "PGS Id登录失败，statusCode:$statusCode")
	}

	override fun bindPgsInfo(
		activity: Activity,
		userId: String?,
		authCode: String?,
		idToken: String?,
		isAutoLogin: Boolean,
		pgsId: String?,
		serverAuthToken: String?,
		callback: ResultCallback2<Map<String, String>>
	) = GlobalBindManager.requestServerForPlayGames(activity, userId, authCode, idToken, isAutoLogin, pgsId, serverAuthToken, callback)

	/**
	 * 判断当前账号是否可以绑定Pgs,可以则发起绑定请求
	 */
	fun bindPgsAccount(activity: Activity, params: Map<String, String>) {
		if (canBindPgs(activity)) {
			// The account UID from the event params is bound with an empty auth code and id token;
			// the stored PGS id and server auth token identify the PGS side.
			startPgsBinding(activity, params["UID"], "", "", false, mPgsId, mServerAuthToken)
		}
	}

	/**
	 * 判断当前的这个Pgs 账号是否可以绑定
	 */
	private fun canBindPgs(activity: Activity): Boolean {
		if (TextUtils.isEmpty(mPgsId)) {
			return false
		}
		LogHelper.d(TAG, "当前账号是否绑定：" + (UserBindInfo.bindPGS == "1"))
		LogHelper.d(TAG, "PGSId是否绑定：" + PgsManagerImpl.isPgsIdBound(activity, mPgsId) + ",playId:" + mPgsId)
		// Any bindPGS value other than "0" counts as already bound, so binding is attempted only
		// when both the account and this PGS id are known to be unbound.
		return UserBindInfo.bindPGS == "0" && !PgsManagerImpl.isPgsIdBound(activity, mPgsId)
	}

	private fun startPgsBinding(
		activity: Activity, userId: String?, authCode: String?, idToken: String?, isAutoLogin: Boolean, pgsId: String?, serverAuthToken: String?
	) {
		bindPgsInfo(activity, userId, authCode, idToken, isAutoLogin, pgsId, serverAuthToken, PgsBindCallback(activity))
	}

	/**
	 * Holds the activity only to record the bind status once the server answers.
	 */
	class PgsBindCallback(private val activity: Activity) : ResultCallback2<Map<String, String>> {
		override fun onSuccess(statusCode: Int, params: Map<String, String>) {
			if ("1" == params["IS_BIND_PGS"]) {
				PgsManagerImpl.updatePgsBindStatus(activity, mPgsId, true)
			}
		}

		override fun onError(statusCode: Int, errorMsg: String) {
			LogHelper.e(TAG, "bindPGSInfo onError,statusCode:$statusCode,errorMsg:$errorMsg")
		}

		override fun onFailure(statusCode: Int, errorMsg: String) {
			LogHelper.e(TAG, "bindPGSInfo onFailure,statusCode:$statusCode,errorMsg:$errorMsg")
			// This failure code also marks the PGS id as bound, so canBindPgs refuses it on later
			// logins. Other failures leave the status unchanged, and a later LOGIN event may try
			// again.
			if (GlobalBindManager.GOOGLE_GAME_FAIL_CODE == statusCode) {
				PgsManagerImpl.updatePgsBindStatus(activity, mPgsId, true)
			}
		}
	}
}
