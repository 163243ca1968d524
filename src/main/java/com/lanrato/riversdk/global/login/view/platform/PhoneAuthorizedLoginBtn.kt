/*
 * Phone login button that shows the phone icon and label, and on click opens the presenter's phone
 * login instead of the base authorized-login path.
 */
package com.lanrato.riversdk.global.login.view.platform

import android.app.Activity
import android.content.Context
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.login3.LoginPresenter

class PhoneAuthorizedLoginBtn(
    context: Context,
    presenter: LoginPresenter,
    callback: ResultCallback2<Map<String, String>>
) : BaseAuthorizedLoginButton(context, presenter, callback) {
    override fun login(activity: Activity, callback: ResultCallback2<Map<String, String>>) {
        // The activity and callback go unused here, so the constructor's callback is never called
        // from this button, and this login does not read getLoginType.
        presenter.openPhoneLogin()
    }

    override fun getLoginType(): UserType {
        return UserType.PHONE_TYPE
    }

    override fun getAuthorizedAppIconResId(): Int {
        return ResourceUtils.getDrawableId(context, "g1_sdk_phone_login_icon")
    }

    override fun getAuthorizedAppNameId(): Int {
        return ResourceUtils.getStringId(context, "g1_sdk_phone")
    }
}
