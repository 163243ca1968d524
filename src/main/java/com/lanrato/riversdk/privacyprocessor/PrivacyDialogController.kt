package com.lanrato.riversdk.privacyprocessor

import android.app.Activity
import com.lanrato.riversdk.global.login.view.dialog.GlobalPrivacyDialog
import com.lanrato.riversdk.listener.DialogListener
import com.lanrato.riversdk.privacychain.PrivacyDialogRequest
import com.lanrato.riversdk.privacychain.PrivacyProcesser

/** Link that shows the SDK's own privacy dialog. */
class PrivacyDialogController(activity: Activity, processer: PrivacyProcesser?) : PrivacyProcesser(activity, processer) {

    override fun handle(event: PrivacyDialogRequest): Int {
        GlobalPrivacyDialog(mActivity, object : DialogListener {
            override fun onConfirm() {
                notifyResult(mRequest, RESULT_ACCEPTED)
            }

            override fun onCancel() {
                notifyResult(mRequest, RESULT_REFUSED)
            }
        }).show()
        return RESULT_PENDING
    }
}
