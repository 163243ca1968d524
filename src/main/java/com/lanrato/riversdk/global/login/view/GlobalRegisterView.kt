/*
 * Builds the account registration screen: it inflates a named layout, looks up its widgets by
 * resource name, and either shows a privacy-consent checkbox with tappable agreement text or, when
 * the bundle asks to hide privacy, a password-rules hint. Taps on the register button, the decline
 * text and the checkbox all end in onClick, which dispatches by identity to going back, toggling
 * consent or clickRegister. The isAgree flag is the only state shared between the checkbox and the
 * register path. Network and navigation work is handed to the LoginPresenter.
 */
package com.lanrato.riversdk.global.login.view

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.view.IView
import com.lanrato.riversdk.core.view.OnAbortFastClickListener
import com.lanrato.riversdk.global2.EndpointUrls
import com.lanrato.riversdk.login3.LoginPresenter

/**
 * The bundle argument is not read here; the privacy check in init reads mBundle instead.
 */
class GlobalRegisterView(activity: Activity?, bundle: Bundle?, private val presenter: LoginPresenter) :
    IView(activity) {
    private val etAccount: EditText
    private val etPassword: EditText
    private val etConfirmPassword: EditText
    private val btnRegister: Button
    private val tvDecline: TextView

    //勾选同意协议
    private var ivAgree: ImageView? = null

    //隐私政策协议
    private var tvAgreement: TextView? = null
    /**
     * Starts true, so the checkbox begins selected. When privacy is hidden, ivAgree stays null and
     * nothing can clear this flag, so registration is never blocked by consent.
     */
    private var isAgree = true

    /**
     * The listener gets a 1000 threshold and this view. The override only logs clicks it reports
     * as too fast, so a rejected register tap has no other effect.
     */
    private val abortFastClickListener: OnAbortFastClickListener = object : OnAbortFastClickListener(1000, this){
        override fun onClickTooFast(v: View) {
            LogHelper.d(TAG, "$v click too fast!")
        }
    }

    init {
        LayoutInflater.from(mActivity)
            .inflate(
                ResourceUtils.getLayoutId(mActivity, "g1_sdk_register_view_layout"),
                this,
                true
            )
        etAccount = findViewById(ResourceUtils.getResourceId(getContext(), "et_account"))
        etPassword = findViewById(ResourceUtils.getResourceId(getContext(), "et_password"))
        setEditTextPwdInputType(etPassword)

        etConfirmPassword =
            findViewById(ResourceUtils.getResourceId(getContext(), "et_confirm_password"))
        setEditTextPwdInputType(etConfirmPassword)

        btnRegister = findViewById(ResourceUtils.getResourceId(getContext(), "btn_register"))
        // Only the register button goes through the fast-click listener; decline and the checkbox
        // use this view's onClick directly.
        btnRegister.setOnClickListener(abortFastClickListener)

        tvDecline = findViewById(ResourceUtils.getResourceId(getContext(), "tv_decline"))
        tvDecline.setOnClickListener(this)

        setTag(TAG)

        //未要求隐藏隐私政策时显示勾选项，否则显示密码规则
        if (mBundle == null || !mBundle.getBoolean("HIDE_PRIVACY", false)) {
            findViewById<View>(
                ResourceUtils.getResourceId(
                    getContext(),
                    "ll_privacy_container"
                )
            ).visibility = VISIBLE
            ivAgree = findViewById(ResourceUtils.getResourceId(getContext(), "iv_agree"))
            ivAgree!!.isSelected = isAgree
            ivAgree!!.setOnClickListener(this)
            tvAgreement = findViewById(ResourceUtils.getResourceId(getContext(), "tv_agreement"))
            initAgreementTextView()
        } else {
            findViewById<View>(
                ResourceUtils.getResourceId(
                    getContext(),
                    "tv_pwd_rules"
                )
            ).visibility = VISIBLE
            // The hint changes only in the hidden-privacy layout, next to the password rules.
            etPassword.setHint(ResourceUtils.getStringId(getContext(), "g1_sdk_enter_pwd_text"))
        }
    }


    /**
     * 执行注册动作
     */
    private fun clickRegister() {
        //如果同意协议就调注册接口
        if (isAgree) {
            // All three fields are trimmed before they reach the presenter, so leading or trailing
            // spaces never count as part of the account or password.
            val account = etAccount.text.toString().trim()
            val pwd = etPassword.text.toString().trim()
            val confirmPwd = etConfirmPassword.text.toString().trim()
            presenter.registerWithAccount(
                mActivity, account, pwd, confirmPwd,
                GlobalLoginView.LoginResultCallback(mActivity, presenter)
            )
        } else {
            presenter.showResToast(mActivity, "g1_sdk_register_agreement_text")
        }
    }

    private fun initAgreementTextView() {
        val agree_text1 = ResourceUtils.getString(context, "g1_sdk_register_agree_text1", "")
        val registerAgreeText1 =
            if (EndpointUrls.isVgmPlatform) ResourceUtils.getString(
                context,
                "g1_sdk_register_agree_text1"
            ) else agree_text1
        val agree_text2 = ResourceUtils.getString(context, "g1_sdk_register_agree_text2")
        val registerAgreeService = ResourceUtils.getString(context, "g1_sdk_register_agree_service")
        val registerAgreePrivacy = ResourceUtils.getString(context, "g1_sdk_register_agree_privacy")
        val str = StringBuilder()
        str.append("$registerAgreeText1 ")

        val serviceStart = str.length
        str.append("$registerAgreeService ")
        val serviceEnd = str.length

        str.append("$agree_text2 ")
        val privacyStart = str.length
        str.append(registerAgreePrivacy)
        val privacyEnd = str.length

        // 韩国和土耳其隐私政策文案另加了一条内容
        val appLanguage = UserInformation.getInstance().appLanguage
        val supportLanguage = arrayOf("ko-KR", "tr-TR")
        // The extra text for ko-KR and tr-TR is added after privacyEnd, so it is not part of
        // either clickable span.
        if (supportLanguage.contains(appLanguage)) {
            str.append(ResourceUtils.getString(context, "g1_sdk_register_agree_text"))
        }

        val spannable = SpannableStringBuilder(str.toString())
        spannable.setSpan(AgreementClickText(SERVICE_TAG), serviceStart, serviceEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(AgreementClickText(PRIVACY_TAG), privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // LinkMovementMethod is needed for the ClickableSpan taps to reach onClick. A transparent
        // highlight keeps the pressed span from being tinted.
        tvAgreement!!.movementMethod =
            LinkMovementMethod.getInstance()
        tvAgreement!!.highlightColor = Color.TRANSPARENT
        tvAgreement!!.setText(spannable, TextView.BufferType.SPANNABLE)
    }

    /**
     * Inner so it can reach presenter and mActivity. The tag chooses which presenter method runs,
     * and any tag other than PRIVACY_TAG takes the second branch.
     */
    inner class AgreementClickText(private val tag: String) : ClickableSpan() {
        override fun onClick(widget: View) {
            RiverDataMonitor.getInstance().trackViewClick(this, widget)
            if (PRIVACY_TAG == tag) {
                presenter.openDefaultLogin(mActivity)
            } else {
                presenter.openPhoneRegister(mActivity)
            }
        }

        /**
         * Replaces the default link look: the color comes from a named color resource and the
         * underline is removed.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = ContextCompat.getColor(mActivity,
                ResourceUtils.getColorId(mActivity, "g1_sdk_register_agree_highlight_color")
            )
            ds.isUnderlineText = false
        }
    }

    /**
     * Every click is tracked first, then matched by reference. When privacy is hidden, ivAgree is
     * null, so that branch can never match.
     */
    override fun onClick(v: View) {
        RiverDataMonitor.getInstance().trackViewClick(this, v)
        if(tvDecline === v){
            presenter.goBack()
        }else if (v === ivAgree) {
            // The flag and the checkbox's selected state are changed together so the visual state
            // always matches what clickRegister checks.
            isAgree = !isAgree
            ivAgree!!.isSelected = isAgree
        } else if (v === btnRegister) {
            clickRegister()
        }
    }

    /**
     * The lifecycle callbacks do nothing; this view keeps no state that needs saving or releasing.
     */
    override fun onCreate(activity: Activity?) {
    }

    override fun onStart(activity: Activity?) {
    }

    override fun onResume(activity: Activity?) {
    }

    override fun onPause(activity: Activity?) {
    }

    override fun onStop(activity: Activity?) {
    }

    override fun onDestroy(activity: Activity?) {
    }

    override fun onRestart(activity: Activity?) {
    }

    override fun onActivityResult(
        activity: Activity?,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
    }

    /**
     * The tags are compared only with each other inside AgreementClickText, and TAG is the view
     * tag used by both init and newInstance.
     */
    companion object {
        const val TAG: String = "GlobalRegisterView"
        const val SERVICE_TAG = "SERVICE_TAG"
        const val PRIVACY_TAG = "PRIVACY_TAG"

        fun newInstance(activity: Activity?, bundle: Bundle?, presenter: LoginPresenter):
                GlobalRegisterView{
            return GlobalRegisterView(activity, bundle, presenter).apply {
                setTag(TAG)
            }
        }
    }
}
