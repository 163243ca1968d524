/*
 * Twitter login button that supplies TWITTER_TYPE, an icon and a label to the base class, whose
 * default click path passes that type to the presenter.
 */
package com.lanrato.riversdk.global.login.view.platform

import android.content.Context
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.login3.LoginPresenter

class TWAuthorizedLoginBtn(context: Context, presenter: LoginPresenter, callback: ResultCallback2<Map<String, String>>) : BaseAuthorizedLoginButton(context, presenter, callback) {
    /**
     * Read by the base login on each click and passed unchanged to loginWithBundle.
     */
    override fun getLoginType(): UserType {
        return UserType.TWITTER_TYPE
    }

    override fun getAuthorizedAppIconResId(): Int {
        return ResourceUtils.getDrawableId(context, "g1_sdk_tw_login_icon")
    }

    override fun getAuthorizedAppNameId(): Int {
        return ResourceUtils.getStringId(context, "g1_sdk_twitter")
    }
}
