/*
 * Runs a BaseResupplyTask whose outcome goes to the given ResupplyCallback, retries a failed send
 * once more, and on failure shows a contact-service dialog on the current activity before
 * reporting the failure. A shared companion flag keeps at most one such dialog open across all
 * handlers until its listener reports confirm, cancel or error.
 */
package com.lanrato.riversdk.resupply2

import android.app.Activity
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.listener.DialogListener
import com.lanrato.riversdk.callback.ResupplyCallback
import com.lanrato.riversdk.purchase.PurchaseHandler
import com.lanrato.riversdk.resupply3.DialogUtils
import com.lanrato.riversdk.resupply.ResupplyInfo
import com.lanrato.riversdk.resupply.ResupplyResult
import com.lanrato.riversdk.resupplytask.BaseResupplyTask
import org.json.JSONObject

class ResupplyHandler(
    name: String,
    resupplyInfo: ResupplyInfo,
    val callback: ResupplyCallback<JSONObject>
) : BaseResupplyTask(name, resupplyInfo) {
    /**
     * retryCount starts at 1 and stops at maxRetries 2, so super.sendWithRetry runs at most twice
     * per handler; the count is never reset, so a later call on the same handler makes one
     * attempt.
     */
    private val maxRetries = 2
    private var retryCount = 1

    companion object {
        // Only one resupply dialog is shown at a time
        @JvmStatic
        @Volatile
        private var popupShowing = false
    }

    init {
        init()
        setResupplyCallback(object : ResupplyCallback<JSONObject> {
            override fun onResupplyCancel() {
                callback.onResupplyCancel()
            }

            // The dialog is requested before the caller's failure callback runs, using whatever
            // activity is current at that moment.
            override fun onResupplyFailure(error: String?, resupplyInfo: ResupplyInfo?) {
                val activity = RiverSDKApplicationProxy.getCurrentActivity()
                showResupplyDialog(activity)
                callback.onResupplyFailure(error, resupplyInfo)
            }

            override fun onResupplySuccess(
                serverResult: JSONObject?,
                resupplyInfo: ResupplyInfo?
            ) {
                callback.onResupplySuccess(serverResult, resupplyInfo)
            }
        })
    }

    fun showResupplyDialog(activity: Activity?) {
        if (popupShowing) {
            return
        }
        // Set before the dialog is shown; only ResupplyDialogListener clears it, so later failures
        // stay silent until the open dialog closes.
        popupShowing = true
        DialogUtils.showContactServiceDialog(activity, ResupplyDialogListener())
    }

    override fun sendWithRetry(serverAction: PurchaseHandler?): ResupplyResult {
        val resupplyResult = super.sendWithRetry(serverAction)
        if (resupplyResult.isSuccess) {
            return resupplyResult
        }
        if (retryCount == maxRetries) {
            return resupplyResult
        }
        retryCount++;
        return sendWithRetry(serverAction)
    }

    class ResupplyDialogListener : DialogListener {

        override fun onConfirm() {
            popupShowing = false
        }

        override fun onCancel() {
            popupShowing = false
        }

        override fun onError(e: Exception?) {
            popupShowing = false
        }

    }
}
