package com.lanrato.riversdk.privacyprocessor

import android.app.Activity
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.privacychain.PrivacyDialogRequest
import com.lanrato.riversdk.privacychain.PrivacyProcesser

/** Head of a privacy chain: starts the request on the links it wraps. */
class PrivacyDialogPresenter(activity: Activity, processer: PrivacyProcesser) : PrivacyProcesser(activity, processer) {

    fun show(request: PrivacyDialogRequest) {
        LogHelper.d(TAG, "show triggerPosition=${request.params.triggerPosition}")
        process(request)
    }

    companion object {
        private const val TAG = "PrivacyDialogPresenter"
    }
}
