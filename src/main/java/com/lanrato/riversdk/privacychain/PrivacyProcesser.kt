package com.lanrato.riversdk.privacychain

import android.app.Activity

/**
 * One link of the privacy chain. handle returns 0 (accepted), 1 (refused) or 2 (a dialog is
 * showing and will call notifyResult later). An accepted link hands the request to the next one;
 * the last accepted link, or any refusal, answers the request's listener.
 */
abstract class PrivacyProcesser(
    protected val mActivity: Activity,
    private val next: PrivacyProcesser?
) {
    protected var mRequest: PrivacyDialogRequest? = null

    fun process(request: PrivacyDialogRequest) {
        mRequest = request
        val result = handle(request)
        if (result != RESULT_PENDING) {
            notifyResult(request, result)
        }
    }

    /** Nothing to show: accepted. */
    open fun handle(event: PrivacyDialogRequest): Int = RESULT_ACCEPTED

    fun notifyResult(request: PrivacyDialogRequest?, result: Int) {
        if (request == null) return
        if (result == RESULT_ACCEPTED) {
            if (next != null) next.process(request) else request.params.listener.onAccepted()
        } else {
            request.params.listener.onRefused()
        }
    }

    companion object {
        const val RESULT_ACCEPTED = 0
        const val RESULT_REFUSED = 1
        const val RESULT_PENDING = 2
    }
}
