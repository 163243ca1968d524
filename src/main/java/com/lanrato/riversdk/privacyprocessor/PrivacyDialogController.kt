/*
 * Lets the request through at once when the stored agreement state is set; otherwise shows
 * GlobalPrivacyDialog and answers the chain from its buttons.
 */
package com.lanrato.riversdk.privacyprocessor

import android.app.Activity
import com.lanrato.riversdk.global.login.view.dialog.GlobalPrivacyDialog
import com.lanrato.riversdk.listener.DialogListener
import com.lanrato.riversdk.login.GlobalLoginDao
import com.lanrato.riversdk.privacychain.PrivacyDialogRequest
import com.lanrato.riversdk.privacychain.PrivacyProcesser

/** Link that shows the SDK's own privacy dialog, unless the player agreed already (the agreement state, reset at logout). */
class PrivacyDialogController(activity: Activity, processer: PrivacyProcesser?) : PrivacyProcesser(activity, processer) {

    override fun handle(event: PrivacyDialogRequest): Int {
        // Returning accepted lets process() pass the request straight to the next link without
        // showing a dialog.
        if (GlobalLoginDao.isAgreementState(mActivity)) {
            return RESULT_ACCEPTED
        }
        GlobalPrivacyDialog(mActivity, object : DialogListener {
            override fun onConfirm() {
                GlobalLoginDao.setAgreementState(mActivity, true)
                // The agreement is stored before answering, so a later run of this link returns
                // accepted at once.
                notifyResult(mRequest, RESULT_ACCEPTED)
            }

            override fun onCancel() {
                notifyResult(mRequest, RESULT_REFUSED)
            }
        }).show()
        // Pending stops process() from answering now; the dialog's buttons call notifyResult later
        // with the request saved by process().
        return RESULT_PENDING
    }
}
