package com.lanrato.riversdk.request

import android.app.Activity
import android.os.Bundle
import com.lanrato.riversdk.callback.ResultCallback
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.coroutine.NetRequestApi
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject

/**
 * Runs RequestTasks through RequestManager, and offers a suspending POST for coroutine callers.
 */
class RequestManager3 private constructor() {

    fun execute(task: RequestTask) {
        RequestManager.getInstance().execute(task)
    }

    /** Drops pooled connections, so the next request opens a fresh one. */
    fun reset() {
        RequestManager.getInstance().client.connectionPool.evictAll()
    }

    /**
     * POSTs [params] with the public parameters; the parsed reply, or null when the request
     * failed (callers answer that with their network-error path, code 10001).
     */
    suspend fun request(activity: Activity?, url: String, params: Bundle?, isShowProgress: Boolean): JSONObject? {
        return suspendCancellableCoroutine { continuation ->
            val task = RequestTask.obtain()
            task.context = activity
            task.url = url
            task.requestMethod = RequestTask.METHOD_POST
            task.setRequestEntity(RequestEntity.obtain(params))
            task.isShowProgress = isShowProgress
            // A reply asking for a captcha shows the captcha dialog, which sends the task again with its ticket.
            task.callback = NetRequestApi.NetCallbackWrapper(activity, task, object : ResultCallback<Any> {
                override fun callbackSuccess(result: Any) {
                    continuation.resume(result as JSONObject)
                }

                override fun callbackError(error: String) {
                    continuation.resume(null)
                }
            })
            execute(task)
        }
    }

    companion object {
        private val INSTANCE = RequestManager3()

        @JvmStatic
        fun getInstance(): RequestManager3 = INSTANCE
    }
}
