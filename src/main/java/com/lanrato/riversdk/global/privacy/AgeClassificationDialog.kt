/*
 * Shows a radio dialog that asks for an age bracket and routes the choice either to a follow-up
 * dialog or straight to the callback. The under-age bracket leads to a confirm dialog that ends in
 * onAgeRejected. The middle bracket leads to a confirm/cancel dialog that accepts or rejects and
 * tracks which one happened. The above-age bracket accepts at once. Every confirmation of the
 * radio dialog also sends a custom_age_classification event that names the chosen bracket.
 */
package com.lanrato.riversdk.global.privacy

import android.app.Activity
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.dialog.DialogFacade
import com.lanrato.riversdk.agecheck.AgeClassificationCallback
import com.lanrato.riversdk.utils.TimeUtils
import java.util.HashMap

/**
 * Asks for the player's age bracket and reports the result through the callback. Nothing is shown
 * or tracked when TimeUtils.isActivityValid returns false.
 */
class AgeClassificationDialog(private val activity: Activity, private val callback: AgeClassificationCallback) {
    fun show() {
        if (TimeUtils.isActivityValid(activity)) {
            RiverDataMonitor.getInstance().trackUIShow(this)
            showAgeSelector(activity)
        }
    }

    private fun showAgeSelector(activity: Activity) {
        DialogFacade.showRadioDialog(activity) { rg ->
            val checkedRadioButtonId = rg.checkedRadioButtonId
            // This stays adult_age when no branch matches, so the event reports adult_age both for
            // the above-age choice and when the checked id matches none of the three button ids.
            var dialogType = "adult_age"
            if (checkedRadioButtonId == ResourceUtils.getResourceId(
                    activity,
                    "rb_under_age"
                )
            ) {
                showUnderAgeDialog(activity, callback)
                dialogType = "under_required_age"
            } else if (checkedRadioButtonId == ResourceUtils.getResourceId(
                    activity,
                    "rb_between_age"
                )
            ) {
                showParentAgreementDialog(activity, callback)
                dialogType = "need_parent_agreement_age"
            } else if (checkedRadioButtonId == ResourceUtils.getResourceId(
                    activity,
                    "rb_above_age"
                )
            ) {
                callback.onAgeAccepted()
            }
            // This is sent once per radio confirmation, after any follow-up dialog has been
            // requested; the parent-agreement answer is tracked as a separate, second event.
            RiverDataMonitor.getInstance().trackEvent(
                "custom_age_classification",
                dialogType,
                HashMap<String, Any>(0)
            )
        }
    }

    private fun showUnderAgeDialog(
        activity: Activity,
        callback: AgeClassificationCallback
    ) {
        DialogFacade
            .showConfirmDialog(activity) { callback.onAgeRejected() }
    }

    private fun showParentAgreementDialog(
        activity: Activity,
        callback: AgeClassificationCallback
    ) {
        // The first action accepts and the second rejects. Each one tracks its outcome before
        // notifying the callback, so the event is recorded ahead of whatever the callback does.
        DialogFacade.showConfirmCancelDialog(
            activity,
            {
                RiverDataMonitor.getInstance().trackEvent(
                    "custom_age_classification",
                    "with_parent_agreement",
                    HashMap<String, Any>(0)
                )
                callback.onAgeAccepted()
            },
            {
                RiverDataMonitor.getInstance().trackEvent(
                    "custom_age_classification",
                    "without_parent_agreement",
                    HashMap<String, Any>(0)
                )
                callback.onAgeRejected()
            })
    }
}
