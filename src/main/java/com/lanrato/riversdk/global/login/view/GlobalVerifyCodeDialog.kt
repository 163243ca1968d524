/*
 * Shows a modal dialog where the user enters an email or phone verification code, accepts the
 * agreement and logs in through LoginPresenter. Clicks go through onClick either to sendCode,
 * which asks for a new code and restarts the retry countdown on success, or to loginVerify, which
 * checks consent and input before login. Login results reach VerifyCodeLoginCallback. Two specific
 * failure codes open a create-account prompt, and confirming that prompt calls resendVerifyCode
 * with ResendLoginCallback. The countdown handler, runnable and counter live in the companion
 * object and are shared by every instance, so dismiss must clear them before another dialog starts
 * its own countdown.
 */
package com.lanrato.riversdk.global.login.view

import android.app.Activity
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lanrato.riversdk.captcha.model.VerifyCodeData
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.global.dialog.CommonDialog
import com.lanrato.riversdk.global.dialog.DialogParams
import com.lanrato.riversdk.login3.LoginPresenter
import java.lang.ref.SoftReference

/**
 * @Desc 邮件验证码或手机验证码弹窗
 *
 */
class GlobalVerifyCodeDialog constructor(
    activity: Activity,
    private val presenter: LoginPresenter?,
    private val type: VerifyCodeType,
    private val areaCode: String,
    private val account: String,
    private val callback: BasePlatformLoginView.LoginSuccessListener
) : BaseDialog(activity, ResourceUtils.getStyleId(activity, "g1_common_dialog_style")),
    View.OnClickListener {

    /**
     * Assigned in init before initView runs, because initView, the callbacks and the agreement
     * spans all use it.
     */
    private val activity: Activity
    private var tvAgreement: TextView? = null
    private var ivBack: ImageView? = null
    private var ivPrivacyAgree: ImageView? = null
    private var etVerifyCode: EditText? = null
    private var btnLogin: Button? = null
    private var btnRetrySendCode: Button? = null

    /**
     * Starts false, so the user must tap the privacy icon before loginVerify allows a login.
     */
    private var isAgreePrivacy: Boolean = false
    /**
     * Written by loginVerify from the trimmed input just before it calls login, which reads it.
     */
    private var verifyCode: String? = null

    // 订阅邮件相关view
    private var llSubscribeEmail: LinearLayout? = null
    private var ivSubscribeEmailAgree: ImageView? = null
    // 是否同意订阅邮件通知
    private var isAgreeSubscribeEmail:Boolean = false

    /**
     * Kotlin runs property initializers and init blocks in source order, so the null initializers
     * above run first and initView then fills the view fields. Moving this block above the fields
     * would reset the views to null. Disabling cancel means only the back icon or a successful
     * login closes the dialog.
     */
    init {
        this.activity = activity
        initView()
        this.setCancelable(false)
        this.setCanceledOnTouchOutside(false)
    }

    private fun initArgeementTextView(contentView: View) {
        tvAgreement =
            contentView.findViewById<View>(ResourceUtils.getResourceId(getContext(), "tv_agreement")) as TextView
        tvAgreement?.visibility = View.VISIBLE
        // initView finds ivPrivacyAgree before calling this method, so the icon shows the initial
        // false state.
        ivPrivacyAgree?.setSelected(isAgreePrivacy)
        val preStr: String =
            ResourceUtils.getString(getContext(), "g1_sdk_register_agree_text1", "")
        val strAnd: String =
            ResourceUtils.getString(getContext(), "g1_sdk_register_agree_text2")
        val strService: String =
            ResourceUtils.getString(getContext(), "g1_sdk_register_agree_service")
        val strPrivacy: String =
            ResourceUtils.getString(getContext(), "g1_sdk_register_agree_privacy")

        val strBuilder = StringBuilder()
        strBuilder.append(preStr).append(" ")
        // Each index is read from the builder length right after an append, so the spans stay
        // correct whatever the translated text lengths are.
        val startIndexService: Int = strBuilder.length
        strBuilder.append(strService).append(" ")
        val endIndexService: Int = strBuilder.length
        strBuilder.append(strAnd).append(" ")
        val startIndexPrivacy: Int = strBuilder.length
        strBuilder.append(strPrivacy)
        val endIndexPrivacy: Int = strBuilder.length
        val language: String = UserInformation.getInstance().appLanguage
        // The extra text for these two languages is appended after every span index has been
        // taken, so it never falls inside a clickable span.
        if ("ko-KR" == language || "tr-TR" == language) {
            strBuilder.append(ResourceUtils.getString(getContext(), "g1_sdk_register_agree_text"))
        }
        val ssb = SpannableStringBuilder(strBuilder.toString())
        ssb.setSpan(
            AgreementClickText(SERVICE_TAG),
            startIndexService,
            endIndexService,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        ssb.setSpan(
            AgreementClickText(PRIVACY_TAG),
            startIndexPrivacy,
            endIndexPrivacy,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Without LinkMovementMethod, taps on the ClickableSpan ranges would not reach
        // AgreementClickText.onClick.
        tvAgreement?.setMovementMethod(LinkMovementMethod.getInstance())
        tvAgreement?.setHighlightColor(Color.TRANSPARENT) //设置点击后的高亮色为透明
        tvAgreement?.setText(ssb, TextView.BufferType.SPANNABLE)
    }

    /**
     * 更新订阅邮件UI
     */
    private fun initSubscribeView(contentView: View) {
        llSubscribeEmail = contentView.findViewById(
            ResourceUtils.getResourceId(
                activity,
                "ll_subscribe_email_container"
            )
        )
        ivSubscribeEmailAgree =
            contentView.findViewById(ResourceUtils.getResourceId(activity, "iv_agree_subscribe"))

        // The listener is registered here because initView does not register this icon itself.
        ivSubscribeEmailAgree?.setOnClickListener(this)

        // type为邮件登录方式时不展示
        llSubscribeEmail?.setVisibility(if (type == VerifyCodeType.PHONE_LOGIN) View.VISIBLE else View.GONE)
    }

    /**
     * Runs once from init. It inflates the layout, binds the views, sets this dialog as their
     * click listener, builds the agreement and subscribe parts, and only then starts the
     * countdown. As a result, the retry button is already disabled and counting down from 59 when
     * the dialog first shows.
     */
    private fun initView() {
        val contentView = LayoutInflater.from(getContext()).inflate(
            ResourceUtils.getLayoutId(getContext(), "g1_sdk_verify_code_view_layout"), null
        )
        ivBack = contentView.findViewById(ResourceUtils.getResourceId(activity, "iv_back"))
        ivPrivacyAgree =
            contentView.findViewById(ResourceUtils.getResourceId(activity, "iv_agree_privacy"))
        etVerifyCode = contentView.findViewById(ResourceUtils.getResourceId(activity, "et_verify_code"))
        btnLogin = contentView.findViewById(ResourceUtils.getResourceId(activity, "btn_login"))
        btnRetrySendCode =
            contentView.findViewById(ResourceUtils.getResourceId(activity, "btn_retry_send_code"))

        ivBack?.setOnClickListener(this)
        ivPrivacyAgree?.setOnClickListener(this)
        btnLogin?.setOnClickListener(this)
        btnRetrySendCode?.setOnClickListener(this)
        initArgeementTextView(contentView)
        initSubscribeView(contentView)
        setContentView(contentView)
        startCountDown(activity, btnRetrySendCode)
    }

    /**
     * Checks in a fixed order: consent first, then a non-empty code. Each failed check shows its
     * own resource toast and stops. Only input that passes both checks reaches login.
     */
    private fun loginVerify() {
        if (isAgreePrivacy) {
            // The trim lambda removes leading and trailing characters whose code is at or below a
            // space, which covers control characters as well as blanks.
            verifyCode = etVerifyCode?.getText().toString().trim { it <= ' ' }
            if (TextUtils.isEmpty(verifyCode)) {
                presenter?.showResToast(activity, "g1_sdk_verify_code_title_tip")
            } else {
                login()
            }
        } else {
            presenter?.showResToast(activity, "g1_sdk_register_agreement_text")
        }
    }

    /**
     * The Boolean passed as true here is false in resendVerifyCode. That is the only difference
     * between the first attempt and the retry after the create-account prompt is confirmed.
     */
    private fun login() {
        if (type == VerifyCodeType.EMAIL_LOGIN) {
            // The email path has no area code or subscribe choice, so the callback stores "" and
            // false. These values travel into VerifyCodeData if the create-account prompt appears.
            presenter?.bindEmail(activity,
                account, verifyCode, true, VerifyCodeLoginCallback(
                    activity, presenter, this, type, account,
                    "", verifyCode, false, callback
                )
            )
        } else if (type == VerifyCodeType.PHONE_LOGIN) {
            presenter?.loginWithPhone(activity,
                account, areaCode, verifyCode, true, isAgreeSubscribeEmail, VerifyCodeLoginCallback(
                    activity, presenter, this, type, account,
                    areaCode, verifyCode, isAgreeSubscribeEmail, callback
                )
            )
        }
    }

    /**
     * Email codes are requested through loginWithEmail and phone codes through sendPhoneCode. Both
     * use a SendCodeCallback bound to the retry button, so only a successful send restarts the
     * countdown.
     */
    private fun sendCode() {
        if (type == VerifyCodeType.EMAIL_LOGIN) {
            presenter?.loginWithEmail(activity,
                account, SendCodeCallback(activity, presenter, type, btnRetrySendCode)
            )
        } else if (type == VerifyCodeType.PHONE_LOGIN) {
            presenter?.sendPhoneCode(activity,
                account, areaCode,
                SendCodeCallback(activity, presenter, type, btnRetrySendCode)
            )
        }
    }

    /**
     * Every click is tracked first and then matched by reference against the stored views. The
     * subscribe icon only matches when initSubscribeView found it.
     */
    override fun onClick(v: View) {
        RiverDataMonitor.getInstance().trackViewClick(this, v)
        if (v === ivBack) {
            this.dismiss()
        } else if (v === ivPrivacyAgree) {
            isAgreePrivacy = !isAgreePrivacy
            ivPrivacyAgree?.setSelected(isAgreePrivacy)
        } else if (v === ivSubscribeEmailAgree) {
            isAgreeSubscribeEmail = !isAgreeSubscribeEmail
            ivSubscribeEmailAgree?.setSelected(isAgreeSubscribeEmail)
        } else if (v === btnLogin) {
            loginVerify()
        } else if (v === btnRetrySendCode) {
            sendCode()
        }
    }

    /**
     * Reports the result of a code request. The activity is held through a SoftReference; when the
     * reference is cleared, the toast and the countdown restart are both skipped.
     */
    private class SendCodeCallback(
        activity: Activity?,
        private val presenter: LoginPresenter?,
        private val type: VerifyCodeType,
        private val sendButton: Button?
    ) : ResultCallback2<Map<String, String>> {
        private var activityRef: SoftReference<Activity?>? = null

        init {
            activityRef = SoftReference<Activity?>(activity)
        }

        override fun onSuccess(statusCode: Int, stringStringMap: Map<String, String>) {
            val shownActivity: Activity? = activityRef?.get()
            // Only a still-reachable activity leads to a success toast and a countdown restart.
            if (shownActivity != null) {
                if (presenter != null) {
                    if (type == VerifyCodeType.EMAIL_LOGIN) {
                        presenter.showResToast(shownActivity, "g1_sdk_send_email_code_success_tip")
                    } else if (type == VerifyCodeType.PHONE_LOGIN) {
                        presenter.showResToast(shownActivity, "g1_sdk_send_phone_code_success_tip")
                    }
                }
                //更新按钮状态
                startCountDown(shownActivity, sendButton)
            }
        }

        override fun onFailure(statusCode: Int, errorMsg: String) {
            val shownActivity: Activity? = activityRef?.get()
            if (presenter != null && shownActivity != null) {
                presenter.showToast(shownActivity, errorMsg)
            }
        }

        override fun onError(statusCode: Int, errorMsg: String) {
            val shownActivity: Activity? = activityRef?.get()
            if (presenter != null && shownActivity != null) {
                presenter.showToast(shownActivity, errorMsg)
            }
        }
    }

    /**
     * Removes pending ticks from the shared handler and clears the handler and runnable. The next
     * startCountDown then builds a fresh runnable bound to its own activity and button, instead of
     * reusing one captured by this dialog. countDownTime is not reset here; startCountDown always
     * sets it again.
     */
    override fun dismiss() {
        if (verifyCodeHandler != null) {
            verifyCodeHandler?.removeCallbacksAndMessages(null)
        }
        verifyCodeHandler = null
        verifyCodeRunnable = null
        super.dismiss()
    }

    // 验证码有效期默认60秒
    companion object {
        const val TAG = "GlobalVerifyCodeDialog"
        const val PRIVACY_TAG = "PRIVACY_TAG"
        const val SERVICE_TAG = "SERVICE_TAG"
        /**
         * Seconds left on the retry button. It is shared across instances and overwritten by every
         * startCountDown.
         */
        private var countDownTime = 0
        private var verifyCodeHandler: Handler? = null
        /**
         * Created lazily and then reused until dismiss clears it. It keeps ticking the activity
         * and button it captured when it was first created.
         */
        private var verifyCodeRunnable: Runnable? = null
        private const val VERIFY_CODE_VALID_PERIOD = 60

        /**
         * Public entry used by CreateAccountConfirmListener to repeat the login with the saved
         * data, passing false where login passes true. Nothing happens when presenter is null.
         * ResendLoginCallback has no create-account branch, so this path cannot open the prompt a
         * second time.
         */
        fun resendVerifyCode(
            activity: Activity, presenter: LoginPresenter?, type: VerifyCodeType,
            data: VerifyCodeData, dialog: GlobalVerifyCodeDialog?,
            callback: BasePlatformLoginView.LoginSuccessListener?
        ) {
            if (type == VerifyCodeType.EMAIL_LOGIN) {
                if (presenter != null) {
                    presenter.bindEmail(activity,
                        data.account, data.verifyCode, false, ResendLoginCallback(
                            activity,
                            callback,
                            presenter,
                            dialog
                        )
                    )
                }
            } else if (type == VerifyCodeType.PHONE_LOGIN) {
                if (presenter != null) {
                    presenter.loginWithPhone(activity,
                        data.account, data.areaCode, data.verifyCode,
                        false, data.isSubEmail,
                        ResendLoginCallback(activity, callback, presenter, dialog)
                    )
                }
            }
        }

        /**
         * 倒计时60S
         * @param activity
         * @param btnRetrySendCode 倒计时的点击View
         */
        private fun startCountDown(
            activity: Activity, btnRetrySendCode: Button?
        ) {
            // The handler runs on the main looper, so ticks can update the button from whichever
            // thread calls startCountDown.
            if (verifyCodeHandler == null) {
                verifyCodeHandler = Handler(Looper.getMainLooper())
            }
            if (verifyCodeRunnable == null) {
                verifyCodeRunnable = Runnable { countDownTick(activity, btnRetrySendCode) }
            }
            // With a period of 60 the counter starts at 59. The button shows 59 at once and the
            // first tick runs one second later.
            countDownTime = VERIFY_CODE_VALID_PERIOD - 1
            verifyCodeHandler!!.postDelayed(verifyCodeRunnable!!, 1000)
            updateRetryButton(activity, btnRetrySendCode)
        }

        /**
         * Requires a non-null button; a null button throws NullPointerException. Above 1, the
         * button shows the retry text plus the seconds left, ignores clicks and uses the
         * placeholder color. At 1 or below, it shows only the retry text, becomes clickable and
         * uses the normal text color.
         */
        private fun updateRetryButton(
            activity: Activity, btnRetrySendCode: Button?
        ) {
            if (countDownTime > 1) {
                val retryCodeTxt: String =
                    (ResourceUtils.getString(activity, "g1_sdk_retry_send_code_tip")
                            + ResourceUtils.getString(
                        activity,
                        "g1_sdk_retry_send_code_count_down_tip",
                        countDownTime
                    ))
                btnRetrySendCode!!.setText(retryCodeTxt)
                btnRetrySendCode.setClickable(false)
                btnRetrySendCode.setTextColor(
                    ResourceUtils.getColor(
                        activity,
                        "g1_sdk_place_holder_color_config"
                    )
                )
            } else {
                btnRetrySendCode!!.setText(
                    ResourceUtils.getString(
                        activity,
                        "g1_sdk_retry_send_code_tip"
                    )
                )
                btnRetrySendCode.setClickable(true)
                btnRetrySendCode.setTextColor(
                    ResourceUtils.getColor(
                        activity,
                        "g1_sdk_text_color_config"
                    )
                )
            }
        }

        /**
         * Counts down one step per second. For example, 59 → 58 repaints and reposts, and so on
         * until 2 → 1, where updateRetryButton re-enables the button and no further tick is
         * posted. That gives 58 ticks after the initial display.
         */
        private fun countDownTick(
            activity: Activity, btnRetrySendCode: Button?
        ) {
            countDownTime -= 1
            updateRetryButton(activity, btnRetrySendCode)
            if (countDownTime > 1) {
                if (verifyCodeHandler != null) {
                    verifyCodeHandler?.postDelayed(verifyCodeRunnable!!, 1000)
                }
            } else {
                if (verifyCodeHandler != null) {
                    verifyCodeHandler?.removeCallbacks(verifyCodeRunnable!!)
                }
            }
        }

        /**
         * Asks whether to create an account after the login returned one of the two special
         * failure codes. Confirm and cancel each get both the prompt and the verify dialog. Any
         * type other than EMAIL_LOGIN gets the phone message.
         */
        private fun showCreateAccountDialog(
            activity: Activity, presenter: LoginPresenter?, type: VerifyCodeType,
            data: VerifyCodeData, dialog: GlobalVerifyCodeDialog?,
            callback: BasePlatformLoginView.LoginSuccessListener?
        ) {
            val createAccountDialog = CommonDialog(activity)
            createAccountDialog.setTag("createAccountDialog")
            var messageContent: String
            if (type == VerifyCodeType.EMAIL_LOGIN) {
                messageContent =
                    ResourceUtils.getString(activity, "g1_sdk_create_email_account_tip")
            } else {
                messageContent =
                    ResourceUtils.getString(activity, "g1_sdk_create_phone_account_tip")
            }
            createAccountDialog.setMessageContent(messageContent)
                .setButtonStyle(DialogParams.ButtonStyle.BOTH)
                .setConfirmContent(
                    ResourceUtils.getString(activity, "g1_sdk_create_account_comfirm_tip")
                )
                .setCancelContent(
                    ResourceUtils.getString(activity, "g1_sdk_create_account_cancel_tip")
                )
                .setConfirmListener(
                    CreateAccountConfirmListener(
                        activity,
                        presenter,
                        type,
                        data,
                        dialog,
                        callback,
                        createAccountDialog
                    )
                )
                .setCancelListener(
                    CreateAccountCancelListener(
                        createAccountDialog,
                        dialog
                    )
                )
                .show()
        }
    }

    /**
     * Declared inner so it can reach the dialog's presenter, activity and context. The tag set by
     * initArgeementTextView decides which presenter screen a tap opens.
     */
    inner class AgreementClickText(private val tag: String) : ClickableSpan() {
        override fun onClick(widget: View) {
            RiverDataMonitor.getInstance().trackViewClick(this, widget)
            // Only PRIVACY_TAG is checked; every other tag, including SERVICE_TAG, falls through
            // to the second call.
            if (PRIVACY_TAG == tag) {
                presenter?.openDefaultLogin(activity)
            } else {
                presenter?.openPhoneRegister(activity)
            }
        }

        /**
         * Replaces the default link look with the theme color and keeps the underline, so both
         * spans look alike.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // 设置文本颜色
            ds.setColor(
                ContextCompat.getColor(
                    getContext(),
                    ResourceUtils.getColorId(getContext(), "g1_sdk_theme_color")
                )
            )
            //下划线设置
            ds.isUnderlineText = true
        }
    }

    /**
     * Handles the first login attempt. It keeps account, area code, code and subscribe choice so a
     * VerifyCodeData can be rebuilt if the server answers with one of the two create-account
     * status codes.
     */
    class VerifyCodeLoginCallback(
        activity: Activity?,
        private val presenter: LoginPresenter?,
        private val dialog: GlobalVerifyCodeDialog?,
        private val type: VerifyCodeType,
        private val account: String,
        private val areaCode: String,
        private val verifyCode: String?,
        private val isSubEmail: Boolean,
        private val callback: BasePlatformLoginView.LoginSuccessListener?
    ) : ResultCallback2<Map<String, String>> {
        private var activityRef: SoftReference<Activity?>? = null

        init {
            activityRef = SoftReference<Activity?>(activity)
        }

        /**
         * Success does not depend on the activity reference: the listener is notified and the
         * dialog is closed, which also stops the countdown through dismiss.
         */
        override fun onSuccess(statusCode: Int, params: Map<String, String>) {
            if (callback != null) {
                callback.onLoginSuccess(params)
            }
            if (dialog != null) {
                dialog.dismiss()
            }
        }

        override fun onFailure(statusCode: Int, errorMsg: String) {
            val shownActivity: Activity? = activityRef?.get()
            // Only these two status codes, with a live activity, lead to the create-account
            // prompt. Any other failure, or a cleared activity, falls through to a plain toast,
            // which is also skipped when the activity is gone.
            if (shownActivity != null &&
                ((-901201 == statusCode) || (-901301 == statusCode))
            ) {
                val data =
                    VerifyCodeData(account, areaCode, verifyCode, isSubEmail)
                showCreateAccountDialog(shownActivity,
                    presenter, type, data, dialog, callback
                )
            } else {
                if (presenter != null && shownActivity != null) {
                    presenter.showToast(shownActivity, errorMsg)
                }
            }
        }

        override fun onError(statusCode: Int, errorMsg: String) {
            val shownActivity: Activity? = activityRef?.get()
            if (presenter != null && shownActivity != null) {
                presenter.showToast(shownActivity, errorMsg)
            }
        }
    }

    /**
     * Handles the login repeated from resendVerifyCode. Success behaves like
     * VerifyCodeLoginCallback, but every failure or error only shows a toast.
     */
    private class ResendLoginCallback(
        activity: Activity,
        private val callback: BasePlatformLoginView.LoginSuccessListener?,
        private val presenter: LoginPresenter?,
        private val dialog: GlobalVerifyCodeDialog?
    ) : ResultCallback2<Map<String, String>> {
        private var activityRef: SoftReference<Activity?>? = null

        init {
            activityRef = SoftReference<Activity?>(activity)
        }

        override fun onSuccess(statusCode: Int, params: Map<String, String>) {
            if (callback != null) {
                callback.onLoginSuccess(params)
            }
            if (dialog != null) {
                dialog.dismiss()
            }
        }

        override fun onFailure(statusCode: Int, errorMsg: String) {
            val shownActivity: Activity? = activityRef?.get()
            if (presenter != null && shownActivity != null) {
                presenter.showToast(shownActivity, errorMsg)
            }
        }

        override fun onError(statusCode: Int, errorMsg: String) {
            val shownActivity: Activity? = activityRef?.get()
            if (presenter != null && shownActivity != null) {
                presenter.showToast(shownActivity, errorMsg)
            }
        }
    }

    /**
     * Chooses the branch in login, sendCode, resendVerifyCode and the prompt message. Only
     * PHONE_LOGIN shows the subscribe row.
     */
    enum class VerifyCodeType {
        EMAIL_LOGIN,
        PHONE_LOGIN
    }
}
