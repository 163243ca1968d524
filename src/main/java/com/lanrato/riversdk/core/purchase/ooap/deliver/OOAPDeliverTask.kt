/*
 * Runs a purchase delivery through the base task with its own retry, replacing the base class's
 * automatic resupply, and passes results to the given callback. The init block turns off the
 * inherited retry and registers a wrapper callback, then run calls super.run up to MAX_RETRY_TIME
 * times. On failure the wrapper shows an error dialog on the current activity before forwarding. A
 * companion flag shared by all instances keeps a second dialog from opening while one is up.
 */
package com.lanrato.riversdk.core.purchase.ooap.deliver

import android.app.Activity

import com.lanrato.riversdk.c1.c
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.f1.b
import com.lanrato.riversdk.g1.a_2

import org.json.JSONObject

/**
 * OOAP消耗任务，这里可以实现消耗失败重试，目前只是单个订单消耗
 */
class OOAPDeliverTask(name: String, resupplyInfo: com.lanrato.riversdk.f1.a_2, val callback: c<JSONObject>) : a_2(name, resupplyInfo) {
    companion object {
        /**
         * Shared by every task instance; it is set before the dialog opens and cleared by any of
         * the dialog's three callbacks.
         */
        @Volatile
        @JvmStatic
        private var isShowingErrorDialog = false
    }

    private val MAX_RETRY_TIME = 2

    /**
     * The number of the attempt in progress, starting at 1; run stops retrying once it equals
     * MAX_RETRY_TIME.
     */
    private var retryTime = 1

    init {
        //不走自动补单机制,自己重试
        dontRetry()
        registerCallback(object : c<JSONObject> {
            override fun onResupplySuccess(serverResult: JSONObject?, resupplyInfo: com.lanrato.riversdk.f1.a_2?) {
                callback.onResupplySuccess(serverResult, resupplyInfo)
            }

            override fun onResupplyFailure(error: String?, resupplyInfo: com.lanrato.riversdk.f1.a_2?) {
                // The dialog is shown before the caller hears of the failure.
                showErrorDialog(RiverSDKApplicationProxy.getCurrentActivity())
                callback.onResupplyFailure(error, resupplyInfo)
            }

            override fun onResupplyCancel() {
                callback.onResupplyCancel()
            }

        })
    }

    /**
     * 重试机制
     */
    override fun run(serverAction: com.lanrato.riversdk.l0.a_2?): b {
        val resultBean = super.run(serverAction)
        if (resultBean.d()) {
            return resultBean
        }
        // With retryTime starting at 1 and MAX_RETRY_TIME at 2, the first failure raises retryTime
        // to 2 and recurses, and the second failure returns here, so super.run runs at most twice.
        if (retryTime == MAX_RETRY_TIME) {
            return resultBean
        }
        retryTime++
        return this.run(serverAction)
    }

    fun showErrorDialog(activity: Activity) {
        if (isShowingErrorDialog) return
        isShowingErrorDialog = true
        com.lanrato.riversdk.e1.b.g(activity, object : com.lanrato.riversdk.c1.b() {
            override fun onConfirm() {
                isShowingErrorDialog = false
            }

            override fun onCancel() {
                isShowingErrorDialog = false
            }

            override fun onError(e: Exception?) {
                isShowingErrorDialog = false
            }
        })
    }
}
