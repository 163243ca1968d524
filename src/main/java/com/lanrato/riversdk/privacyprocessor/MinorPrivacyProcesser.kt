/*
 * Decides, for one privacy protocol rule, whether the user must see a consent dialog before the
 * request is passed to the base PrivacyProcesser handling. Rules already agreed, and EU rules
 * whose DMA agreement was stored earlier, go straight to super.handle. Otherwise a Korea web
 * privacy dialog or an EU/DMA consent flow is shown and handle returns 2. The dialog listeners
 * then report the outcome later through notifyResult on mRequest: 0 after a confirm, or 1 once the
 * user confirms the refusal notice.
 */
package com.lanrato.riversdk.privacyprocessor

import android.app.Activity
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.consent.EuConsentHandler
import com.lanrato.riversdk.core.firebase.api.FirebaseWrapper
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.dialog.DialogFacade
import com.lanrato.riversdk.global.login.view.dialog.GlobalWebDMADialog
import com.lanrato.riversdk.global.login.view.dialog.KoreaWebPrivacyDialog
import com.lanrato.riversdk.global.privacy.model.ProtocolRuleConfig
import com.lanrato.riversdk.listener.DialogListener
import com.lanrato.riversdk.login.GlobalLoginDao
import com.lanrato.riversdk.privacychain.PrivacyDialogRequest
import com.lanrato.riversdk.privacychain.PrivacyProcesser
import com.lanrato.riversdk.report.GlobalEnvReportTask
import com.lanrato.riversdk.utils.StringUtils

/**
 * Holds one ProtocolRuleConfig. PrivacyChain links these processors so that each one's processer
 * argument is the processor for the following config.
 */
class MinorPrivacyProcesser(
    activity: Activity,
    processer: PrivacyProcesser?,
    private val protocolRuleConfig: ProtocolRuleConfig
) : PrivacyProcesser(activity, processer) {

    /**
     * isAgreed is checked first, so an agreed rule never shows a dialog, even in the EU. For
     * example, isAgreed 0 and isEU 1 with no stored DMA agreement shows the DMA flow and returns
     * 2, and the user's choice arrives later through the dialog listeners.
     */
    override fun handle(event: PrivacyDialogRequest): Int {
        if (protocolRuleConfig.isAgreed == 1) {
            return super.handle(event)
        }
        if (protocolRuleConfig.isEU == 1) {
            if (GlobalLoginDao.isDmaAgreementState(mActivity)) {
                return super.handle(event)
            }
            showDMAWebPrivacyDialog(mActivity)
        } else {
            showWebPrivacyDialog(mActivity)
        }

        return 2
    }

    /***
     *   Korea
     */
    private fun showWebPrivacyDialog(activity: Activity) {
        LogHelper.i(TAG, "showWebPrivacyDialog")
        val dialog = KoreaWebPrivacyDialog(activity, object : DialogListener {

            override fun onConfirm() {
                notifyResult(mRequest, 0)
            }

            override fun onCancel() {
                // The brand email string is formatted into the refusal tip, so the Korea refusal
                // text includes it.
                val contentTip = ResourceUtils.getString(activity, "g1_sdk_brand_email")
                val contentStr = ResourceUtils.getString(activity, "g1_korea_privacy_refuse_tips", contentTip)
                showRefusePrivacyDialog(activity, contentStr)
            }
        }, protocolRuleConfig.protocolUrl)
        dialog.show()
    }

    /***
     *  DMA
     */
    private fun showDMAWebPrivacyDialog(activity: Activity) {
        LogHelper.d(TAG, "showDMAWebPrivacyDialog")
        val euConsentHandler = EuConsentHandler()

        // Uses the EU consent handler when available, otherwise (or when its form fails) the web DMA dialog.
        if (euConsentHandler.isAvailable()) {
            showEuDialog(activity, euConsentHandler)
        } else {
            showGlobalDmaDialog(activity, euConsentHandler)
        }
    }

    /**
     * Consent is recorded as type "2" only when the params passed to onConfirm are non-empty.
     * Either confirm callback reports 0, and cancelling the consent form falls back to the web DMA
     * dialog instead of refusing.
     */
    private fun showEuDialog(activity: Activity, euConsentHandler: EuConsentHandler) {
        euConsentHandler.showConsent(activity, object : DialogListener {
            override fun onConfirm(params: String) {
                if (StringUtils.isNotEmpty(params)) {
                    applyDmaConsent(activity, "2", params)
                }
                notifyResult(mRequest, 0)
            }

            override fun onConfirm() {
                notifyResult(mRequest, 0)
            }

            override fun onCancel() {
                showGlobalDmaDialog(activity, euConsentHandler)
            }
        })
    }

    /**
     * Confirming with params records consent as type "1" before reporting 0. Cancelling leads to
     * the generic refusal notice instead of ending the request.
     */
    private fun showGlobalDmaDialog(
        activity: Activity,
        euConsentHandler: EuConsentHandler
    ) {
        val dialog = GlobalWebDMADialog(activity, object : DialogListener {
            override fun onConfirm(params: String) {
                applyDmaConsent(activity, "1", params)
                notifyResult(mRequest, 0)
            }

            override fun onConfirm() {

            }

            override fun onCancel() {
                val contentStr = ResourceUtils.getString(activity, "g1_sdk_refuse_privacy_tips")
                showRefusePrivacyDialog(activity, contentStr)
            }
        })
        dialog.show()
    }

    /**
     * Sends the dmaStatus string to reporting, Firebase consent mode and UserInformation, then
     * sets the persisted DMA agreement flag. That flag is what lets handle skip the DMA flow for
     * EU rules on later requests.
     */
    private fun applyDmaConsent(
        activity: Activity,
        dmaType: String,
        dmaStatus: String
    ) {
        val globalEnvReportTask = GlobalEnvReportTask()
        val map = HashMap<String, Any>(2)
        map["dmaType"] = dmaStatus
        globalEnvReportTask.report(activity, map)

        FirebaseWrapper.getInstance().setFirebaseConsentMode(activity.applicationContext, dmaStatus)

        UserInformation.getInstance().setDMAType(dmaType)
        UserInformation.getInstance().setDMAStatus(dmaStatus)
        GlobalLoginDao.setDmaAgreementState(activity.applicationContext, true)
    }

    /**
     *  拒绝相关信息
     */
    private fun showRefusePrivacyDialog(activity: Activity, refuseContent: String?) {
        LogHelper.i(TAG, "showRefusePrivacyDialog")
        // Only confirming this notice reports 1, marking the rule as refused. The refusal content
        // may be null, as the parameter type allows.
        DialogFacade.showContentDialog(activity, refuseContent,
            object : DialogListener {

                override fun onConfirm() {
                    notifyResult(mRequest, 1)
                }

                override fun onCancel() {

                }
            })
    }

    companion object {
        private const val TAG = "MinorPrivacyProcesser"
    }
}
