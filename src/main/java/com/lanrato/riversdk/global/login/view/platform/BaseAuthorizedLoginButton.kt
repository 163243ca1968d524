/*
 * A reusable login button that inflates a shared layout into itself, shows the icon and label each
 * subclass supplies, and on click starts that subclass's login through the presenter. The
 * constructor calls the abstract icon and name hooks while the base class is still being built.
 * Overrides therefore run before any subclass field or init block, and can rely only on what the
 * base View already holds, such as context. Subclasses change behaviour by overriding login,
 * getLoginType and the two resource hooks.
 */
package com.lanrato.riversdk.global.login.view.platform

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.core.view.OnAbortFastClickListener
import com.lanrato.riversdk.login3.LoginPresenter
import com.lanrato.riversdk.resource2.ResourceRegistry

abstract class BaseAuthorizedLoginButton(
    context: Context, val presenter: LoginPresenter,
    val callback: ResultCallback2<Map<String, String>>
) :
    RelativeLayout(context) {
    /**
     * The clickable container from the inflated layout; the click listener is attached here, not
     * to the button itself.
     */
    protected val rlLogin: RelativeLayout
    protected val ivAppIcon: ImageView
    protected val tvAppName: TextView

    init {
        val view = LayoutInflater.from(context).inflate(
            ResourceUtils.getLayoutId(
                context, "g1_sdk_login_button_layout"
            ), this
        )
        rlLogin = view.findViewById(
            ResourceUtils.getResourceId(
                context, "rl_login"
            )
        )
        ivAppIcon =
            view.findViewById(
                ResourceUtils.getResourceId(
                    context, "iv_login_app_icon"
                )
            )
        tvAppName =
            view.findViewById(
                ResourceUtils.getResourceId(
                    context, "tv_login_app_name"
                )
            )

        // The resolved label is kept so that the too-fast log message can name the button.
        val text = context.getString(getAuthorizedAppNameId())
        ivAppIcon.setImageResource(getAuthorizedAppIconResId())
        tvAppName.text = text
        tvAppName.visibility = if (isShowAppName(context)) View.VISIBLE else View.GONE
        // 1000 ms guard against repeated clicks
        rlLogin.setOnClickListener(object : OnAbortFastClickListener(1000) {
            override fun onClickProxy(v: View) {
                // Assumes the view was built with an Activity context; any other Context makes
                // this cast throw on click.
                login(context as Activity, callback)
            }

            override fun onClickTooFast(v: View) {
                LogHelper.d("BaseAuthorizedLoginButton", "$text click too fast!")
            }
        })
    }

    private fun isShowAppName(activity: Context): Boolean {
        return ResourceRegistry.getUIAdapter().isAppNameVisible(activity)
    }

    /**
     * Default path: hands the subclass's login type, an empty DataBundle and the constructor's
     * callback to the presenter.
     */
    open fun login(activity: Activity, callback: ResultCallback2<Map<String, String>>) {
        presenter.loginWithBundle(activity, getLoginType(), DataBundle(), callback)
    }

    abstract fun getLoginType(): UserType

    abstract fun getAuthorizedAppIconResId(): Int

    abstract fun getAuthorizedAppNameId(): Int
}
