package com.lanrato.riversdk.resupplytask

import com.lanrato.riversdk.callback.ResupplyCallback
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.purchase.PurchaseHandler
import com.lanrato.riversdk.resupply.ResupplyInfo
import com.lanrato.riversdk.resupply.ResupplyResult
import org.json.JSONObject

/**
 * One resupply of a store purchase, named by its store order id. Two tasks are equal when their
 * names are equal, so a queue holds each purchase once.
 */
open class BaseResupplyTask(val name: String?, val resupplyInfo: ResupplyInfo) {

    private var resupplyCallback: ResupplyCallback<JSONObject>? = null

    fun getResupplyCallback(): ResupplyCallback<JSONObject>? = resupplyCallback

    fun setResupplyCallback(callback: ResupplyCallback<JSONObject>?) {
        resupplyCallback = callback
    }

    var attemptCount = 0
        private set

    open val isRetryable: Boolean = true

    open fun init() {
        attemptCount = 0
    }

    /**
     * Runs the resupply once and counts the attempt.
     */
    fun execute(handler: PurchaseHandler?): ResupplyResult {
        attemptCount++
        return sendWithRetry(handler)
    }

    open fun sendWithRetry(serverAction: PurchaseHandler?): ResupplyResult {
        if (serverAction == null) {
            LogHelper.w(TAG, "sendWithRetry no purchase handler for $name")
            return ResupplyResult(-1, "no purchase handler", null)
        }
        return serverAction.resupply(resupplyInfo)
    }

    override fun equals(other: Any?): Boolean =
        other is BaseResupplyTask && other.name == name

    override fun hashCode(): Int = name?.hashCode() ?: 0

    companion object {
        private const val TAG = "BaseResupplyTask"
    }
}
