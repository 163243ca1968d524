package com.lanrato.riversdk.pgslogin

import android.app.Activity
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.global2.EndpointUrls
import com.lanrato.riversdk.login2.GlobalLoginManager
import com.lanrato.riversdk.login4.LoginViewFactory
import com.lanrato.riversdk.phone.PhoneManager

/**
 * Wraps another login manager and runs before that manager's pre-login step. A held PGS session
 * short-circuits to PGS login. Otherwise, when phone login is offered, the phone entrance config
 * is fetched first, and then the wrapped manager continues.
 */
class PhoneCheckLoginImpl(private val baseLoginImpl: GlobalLoginManager) : GlobalLoginManager() {
	override fun onBeforeLoginCallback(activity: Activity, callback: ResultCallback2<Map<String, String>>) {
		if (PgsManagerImpl.hasPgsSession()) {
			PgsBaseLoginManager.loginByPgs(activity, callback)
		} else {
			// A null login type array counts as phone login not being offered.
			val hasPhoneLogin = LoginViewFactory.getThirdLoginTypeArray(activity)?.contains(UserType.PHONE_TYPE.name) == true
			if (hasPhoneLogin) {
				PhoneManager.requestEntranceConfig(activity, EndpointUrls.sdkPhoneLoginCheckUrl, object : PhoneManager.EntranceResultCallback {
					override fun onResult(isAllow: Boolean) {
						// Delegation happens whether isAllow is true or false, so the config
						// request only delays the wrapped manager.
						baseLoginImpl.onBeforeLoginCallback(activity, callback)
					}
				})
			} else {
				baseLoginImpl.onBeforeLoginCallback(activity, callback)
			}
		}
	}
}
