/*
 * Shows the privacy-policy dialog with a close icon, an accept button and links to the terms and
 * privacy pages. The init block inflates the layout, binds the four views and routes their clicks
 * through one debounce listener into onClick. onClick then either dismisses the dialog and reports
 * the choice through the optional DialogListener, or opens a web page. Outside touches and back
 * presses cannot close the dialog, so only the close icon or the accept button ends it.
 */
package com.lanrato.riversdk.global.login.view.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lanrato.riversdk.listener.DialogListener
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.core.view.OnAbortFastClickListener
import com.lanrato.riversdk.global2.EndpointUrls
import com.lanrato.riversdk.urlparams.WebViewLauncher

/**
 * 隐私政策 dialog
 */
class GlobalPrivacyDialog(private val activity: Activity, private val clickListener: DialogListener?) :
    BaseDialog(activity), View.OnClickListener {
    private val ivCloseBtn: ImageView
    private val tvAgreementTip: TextView
    private val btnAccept: TextView
    private val btnTerms: TextView
    private val btnPrivacy: TextView
    /**
     * Clicks go to this dialog's onClick through OnAbortFastClickListener, configured with 1000.
     * Clicks the listener rejects as too fast are only logged and have no other effect.
     */
    private val abortFastClickListener =
        object : OnAbortFastClickListener(1000, this) {
            override fun onClickTooFast(v: View) {
                LogHelper.i("GlobalWebPrivacyDialog", "onClickTooFast v = " + v.tag)
            }
        }

    init {
        // The show event is recorded before any view is inflated, so it is tracked even if later
        // setup fails.
        RiverDataMonitor.getInstance().trackShowPrivacy()
        //视图
        val view = LayoutInflater.from(context)
            .inflate(
                ResourceUtils.getLayoutId(context, "g1_sdk_privacy_layout"),
                null
            )
        ivCloseBtn = view.findViewById(ResourceUtils.getResourceId(context, "iv_close_btn"))
        tvAgreementTip = view.findViewById(ResourceUtils.getResourceId(context, "tv_agreements_tips"))
        btnAccept = view.findViewById(ResourceUtils.getResourceId(context, "btn_accept"))
        btnTerms = view.findViewById(ResourceUtils.getResourceId(context, "btn_terms"))
        btnPrivacy = view.findViewById(ResourceUtils.getResourceId(context, "btn_privacy"))
        ivCloseBtn.setOnClickListener(abortFastClickListener)
        btnAccept.setOnClickListener(abortFastClickListener)
        btnTerms.setOnClickListener(abortFastClickListener)
        btnPrivacy.setOnClickListener(abortFastClickListener)
        setContentView(view)

        val brandName = ResourceUtils.getString(context, "g1_sdk_brand")
        //是否是VGM渠道
        val agreementsTipsStr =
            if (EndpointUrls.isVgmPlatform) ResourceUtils.getString(
                context,
                "g1_sdk_agreements_tips"
            ) else ResourceUtils.getString(context, "g1_sdk_agreements_tips", brandName)
        tvAgreementTip.text = agreementsTipsStr
        setCanceledOnTouchOutside(false)
        // With both cancel paths disabled, the caller is only told of an outcome through onConfirm
        // or onCancel from onClick.
        setCancelable(false)
    }

    override fun onClick(v: View) {
        // Every click is reported to the monitor first, including clicks on the terms and privacy
        // links.
        RiverDataMonitor.getInstance().trackViewClick(this, v)
        if (v == btnAccept) {
            // The dialog is dismissed before the listener is notified, so the listener runs after
            // the dialog has closed.
            dismiss()
            clickListener?.onConfirm()
        } else if (v == ivCloseBtn) {
            dismiss()
            clickListener?.onCancel()
        } else if (v == btnTerms) {
            // The terms and privacy links open a web page but leave this dialog showing, so the
            // user can still accept or close afterwards.
            WebViewLauncher.openUrlWithExtras(activity, WebViewLauncher.brandUrl, null)
        } else if (v == btnPrivacy) {
            WebViewLauncher.openUrlWithExtras(activity, WebViewLauncher.skinUrl, null)
        }
    }
}
