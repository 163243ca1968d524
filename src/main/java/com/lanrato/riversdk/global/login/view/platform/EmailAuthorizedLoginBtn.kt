/*
 * Email login button that shows the email icon and label, and on click opens the presenter's email
 * login screen instead of starting an authorized login.
 */
package com.lanrato.riversdk.global.login.view.platform

import android.app.Activity
import android.content.Context
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.login3.LoginPresenter

class EmailAuthorizedLoginBtn(
    context: Context, presenter: LoginPresenter,
    callback: ResultCallback2<Map<String, String>>
) : BaseAuthorizedLoginButton(context, presenter, callback) {
    // 邮箱登录可以不用走第三方授权拿 uid，直接邮箱 +密码或者其他方式进行登录
    override fun login(activity: Activity, callback: ResultCallback2<Map<String, String>>) {
        // Neither the activity nor the callback is used here, so the callback given to the
        // constructor is never called from this button.
        presenter.showEmailLogin()
    }

    override fun getLoginType(): UserType {
        return UserType.EMAIL_TYPE
    }

    override fun getAuthorizedAppIconResId(): Int {
        return ResourceUtils.getDrawableId(context, "g1_sdk_email_login_icon")
    }

    override fun getAuthorizedAppNameId(): Int {
        return ResourceUtils.getStringId(context, "g1_sdk_email")
    }
}
