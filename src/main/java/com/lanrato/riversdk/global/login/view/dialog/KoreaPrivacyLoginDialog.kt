/*
 * Shows a two-column grid of login choices built from the list passed in, and reports the chosen
 * path through loginCallback. Each tap reaches onItemClick, because the dialog registers itself as
 * the adapter's item listener. A NORMAL_TYPE entry closes the dialog at once and returns
 * START_LOGIN_ACTIVITY with an empty map, leaving the next step to the caller. Any other type
 * keeps the dialog open while the presenter runs that login, and the dialog closes only on
 * success. The adapter turns each entry's name strings into resources, and the decoration spaces
 * the grid by position.
 */
package com.lanrato.riversdk.global.login.view.dialog

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.DisPlayUtil
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.monitor.constants.CallLoginType
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.core.view.OnAbortFastClickListener
import com.lanrato.riversdk.listener.OnItemClickListener
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.privacy.KoreaPrivacyLoginPresenter
import com.lanrato.riversdk.global.login.view.dialog.KoreaPrivacyLoginDialog.LoginButtonInfo
import java.util.Objects

/**
 * 선택권 로그인 창
 */
internal class KoreaPrivacyLoginDialog(
    val activity: Activity,
    private val loginButtonInfoList: List<LoginButtonInfo>,
    private val loginCallback: ResultCallback2<Map<String, String>>
):
    BaseDialog(activity),
    OnItemClickListener<LoginButtonInfo>
{

    /**
     * Used both to record which button was tapped and to run logins that are not NORMAL_TYPE.
     */
    private val presenter: KoreaPrivacyLoginPresenter

    private val rvLoginButtons: RecyclerView

    private val viewAdapter: LoginViewAdapter

    init {
        setCanceledOnTouchOutside(false)
        presenter = KoreaPrivacyLoginPresenter()

        // Inflated without a parent; setContentView below attaches the root to the dialog.
        val root = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "g1_sdk_korea_privacy_login_layout"), null)
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        rvLoginButtons = root.findViewById(ResourceUtils.getResourceId(context, "rv_login_buttons"))
        rvLoginButtons.overScrollMode = View.OVER_SCROLL_NEVER
        // Two columns; ButtonSpacingDecoration relies on this count, treating positions 0 and 1 as
        // the first row and odd positions as the right column.
        rvLoginButtons.layoutManager =  GridLayoutManager(context, 2)
        viewAdapter = LoginViewAdapter(context, loginButtonInfoList)
        rvLoginButtons.adapter = viewAdapter
        rvLoginButtons.addItemDecoration(ButtonSpacingDecoration(context.applicationContext))
        // The adapter only attaches a click handler when a listener is already set at bind time,
        // so this must happen before the items are bound.
        viewAdapter.setOnItemClickListener(this)
        setContentView(root)
        fullScreen()

        // Back can close the dialog only when the setting equals the string "1"; any other value
        // makes it non-cancelable.
        setCancelable(SDKInformation.getInstance().getRiverSDKSettings(context).allowCloseLoginView == "1")
    }

    override fun onItemClick(
        view: View,
        info: LoginButtonInfo,
        position: Int
    ) {
        // The dialog is dismissed before the callback, so the caller receives START_LOGIN_ACTIVITY
        // with this window already closed.
        if (info.userType == UserType.NORMAL_TYPE) {
            dismiss() //关闭本窗口, 然后返回给调用者处理
            presenter.trackPreLoginButtonClick("account")
            loginCallback.onSuccess(START_LOGIN_ACTIVITY, emptyMap())
        } else {
            //保持本窗口，通过其他账号系统登录成功之后再关闭本窗口
            presenter.trackPreLoginButtonClick(CallLoginType.get(info.userType))
            // Each attempt gets a fresh, empty DataBundle.
            presenter.loginWithBundle(activity, info.userType, DataBundle(), object : ResultCallback2<Map<String, String>> {
                override fun onSuccess(statusCode: Int, params: Map<String, String>) {
                    //登录成功后才关闭
                    dismiss()
                    // The status code and params from the presenter are passed on unchanged.
                    loginCallback.onSuccess(statusCode, params)
                }

                // On failure or error the dialog stays open, so the user can pick another option.
                override fun onFailure(statusCode: Int, errorMsg: String) {
                    loginCallback.onFailure(statusCode, errorMsg)
                }

                override fun onError(statusCode: Int, errorMsg: String) {
                    loginCallback.onError(statusCode, errorMsg)
                }

            })
        }
    }


    /**
     * Binds each LoginButtonInfo to a button view and sends taps to the single listener that was
     * set.
     */
    private class LoginViewAdapter(private val context: Context, private val buttonInfoList: List<LoginButtonInfo>): RecyclerView.Adapter<LoginButtonViewHolder>() {

        override fun getItemCount(): Int = buttonInfoList.size

        private var listener: OnItemClickListener<LoginButtonInfo>? = null

        fun setOnItemClickListener(listener: OnItemClickListener<LoginButtonInfo>) {
            this.listener = listener
        }

        override fun onCreateViewHolder(
            viewGroup: ViewGroup,
            viewType: Int
        ): LoginButtonViewHolder {
            val buttonView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context,
                "g1_sdk_korea_privacy_login_button"), viewGroup, false)

            return LoginButtonViewHolder(context, buttonView)
        }

        override fun onBindViewHolder(
            holder: LoginButtonViewHolder,
            position: Int
        ) {
            // Reads holder.adapterPosition rather than the position parameter; the click handler
            // below reads it again at tap time.
            val info = buttonInfoList[holder.adapterPosition]
            // loginAppName is looked up as a string resource name, and iconResName as a drawable
            // name.
            holder.tvLoginAppName.text = ResourceUtils.getString(context, info.loginAppName)

            val iconId = ResourceUtils.getDrawableId(context, info.iconResName)
            holder.ivLoginIcon.setImageResource(iconId)

            if (listener != null) {
                // onClickProxy forwards the tap to the listener, and onClickTooFast only logs it.
                holder.itemView.setOnClickListener(object: OnAbortFastClickListener(2000){
                    override fun onClickProxy(v: View) {
                        listener!!.onItemClick(holder.itemView, info, holder.adapterPosition)
                    }

                    override fun onClickTooFast(v: View) {
                        LogHelper.d(TAG, "${info.loginAppName} click too fast!")
                    }
                })

            }
        }

    }

    /**
     * Looks up the name and icon views by resource name once, when each holder is created.
     */
    private class LoginButtonViewHolder(context: Context?, itemView: View): RecyclerView.ViewHolder(itemView) {

        var tvLoginAppName: TextView = itemView.findViewById(ResourceUtils.getResourceId(context, "tv_login_app_name"))
        var ivLoginIcon: ImageView = itemView.findViewById(ResourceUtils.getResourceId(context, "iv_login_app_icon"))
    }

    /**
     * Example: position 1 gets left 10 only; position 2 gets top 20; position 3 gets top 20 and
     * left 10; position 0 gets no offset.
     */
    private class ButtonSpacingDecoration(val context: Context): RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            if (parent.getChildAdapterPosition(view) > 1) {
                outRect.top = DisPlayUtil.toDp(context, 20)
            }
            if (parent.getChildAdapterPosition(view) % 2 == 1) {
                outRect.left = DisPlayUtil.toDp(context, 10)
            }
        }
    }

    companion object {
        /**
         * Status code sent to loginCallback.onSuccess when the account button is chosen.
         */
        internal const val START_LOGIN_ACTIVITY: Int = 37100

        private const val TAG = "KoreaPrivacyLoginView"
    }

    /**
     * Compared by value over all three fields, with hashCode built from the same fields to stay
     * consistent.
     */
    internal class LoginButtonInfo(var userType: UserType, var iconResName: String, var loginAppName: String) {

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            // Comparing javaClass means an instance of a subclass is never equal to a plain
            // LoginButtonInfo.
            if (other == null || javaClass != other.javaClass) {
                return false
            }
            other as LoginButtonInfo
            return userType == other.userType && iconResName == other.iconResName && loginAppName == other.loginAppName
        }

        override fun hashCode(): Int = Objects.hash(userType, iconResName, loginAppName)
    }
}
