/*
 * Defines a Huawei sign-in button whose icon and name ids are looked up by resource name on every
 * read. It reports HUAWEI_TYPE as its login type, and its login call defers to the presenter.
 */
package com.lanrato.riversdk.global.login.view

import android.app.Activity
import android.content.Context

import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.j3.LoginPresenter
import com.lanrato.riversdk.r1.f.LoginCallback

/**
 * 华为登录按钮
 */
class HuaweiAuthorizedLoginBtn(
    context: Context,
    presenter: LoginPresenter,
    callback: LoginCallback<MutableMap<String, String>>
) : BaseAuthorizedLoginButton(context, presenter, callback) {

    override val authorizedAppIconResId: Int
        get() = ResourceUtils.getDrawableId(mContext, "g1_sdk_huawei_login_icon")

    override val authorizedAppNameId: Int
        get() = ResourceUtils.getStringId(mContext, "g1_sdk_huawei")

    override fun getLoginType(): UserType {
        return UserType.HUAWEI_TYPE
    }

    override fun login(activity: Activity?, callback: LoginCallback<MutableMap<String, String>>?) {
        // With a null mPresenter, no login starts and the callback is never invoked.
        mPresenter?.performLogin(activity, callback)
    }
}
