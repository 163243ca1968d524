/*
 * Google login button that supplies GOOGLE_TYPE, an icon and a label to the base class and uses
 * its default presenter login, and also sets a bundled font on the label.
 */
package com.lanrato.riversdk.global.login.view.platform

import android.content.Context
import android.graphics.Typeface
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.login3.LoginPresenter

class GoogleAuthrizedLoginBtn(
    context: Context,
    presenter: LoginPresenter,
    callback: ResultCallback2<Map<String, String>>
) : BaseAuthorizedLoginButton(context, presenter, callback) {
    /**
     * Runs after the base init, so the label already holds its text; the asset must exist or
     * createFromAsset throws.
     */
    init {
        // 特别处理下谷歌登录按钮的显示内容字体
        val font = Typeface.createFromAsset(context.assets, "fonts/Roboto-Regular.ttf")
        tvAppName.setTypeface(font)
    }

    override fun getLoginType(): UserType {
        return UserType.GOOGLE_TYPE
    }

    override fun getAuthorizedAppIconResId(): Int {
        return ResourceUtils.getDrawableId(context, "g1_sdk_google_login_icon")
    }

    override fun getAuthorizedAppNameId(): Int {
        return ResourceUtils.getStringId(context, "g1_sdk_google")
    }
}
