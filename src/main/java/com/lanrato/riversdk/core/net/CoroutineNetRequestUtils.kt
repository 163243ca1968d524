/*
 * Wraps the callback-based RequestManager3 in suspend functions. Each public overload suspends
 * with suspendCoroutine and hands its continuation to executeRequest. executeRequest builds a
 * RequestTask whose RequestCallback resumes the coroutine with the response or with a
 * CoroutineNetException. Overloads without maxRetryTimes pass 0 retries. Only the Activity
 * overload supplies a context and shows progress.
 */
package com.lanrato.riversdk.core.net

import android.app.Activity
import android.content.Context

import com.lanrato.riversdk.callback.ResultCallback
import com.lanrato.riversdk.request.RequestManager3
import com.lanrato.riversdk.request.RequestTask

import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine

import org.json.JSONObject

class CoroutineNetRequestUtils {


    /**
     * A request error reaches the caller as this exception, thrown at the suspend call, with the
     * callback's error string as its message.
     */
    open class CoroutineNetException(msg: String) : java.lang.Exception(msg)

    companion object {
        // Request method 2: GET, 4: POST
        suspend fun getRequestServer(url: String, params: Map<String, String>): JSONObject? {
            // suspendCoroutine is not cancellable, so the caller stays suspended until
            // RequestManager3 calls back, even if its coroutine is cancelled.
            return suspendCoroutine { continuation ->
                executeRequest(
                    null,
                    url,
                    RequestTask.METHOD_GET,
                    params,
                    false,
                    0,
                    continuation
                )
            }
        }

        /**
         * maxRetryTimes goes unchanged to the task.
         */
        suspend fun getRequestServer(url: String, params: Map<String, String>, maxRetryTimes: Int): JSONObject? {
            return suspendCoroutine { continuation ->
                executeRequest(null, url, RequestTask.METHOD_GET,
                    params, false, maxRetryTimes, continuation)
            }
        }

        suspend fun postRequestServer(url: String, params: Map<String, String>): JSONObject? {
            return suspendCoroutine { continuation ->
                executeRequest(null, url, RequestTask.METHOD_POST,
                    params, false, 0, continuation)
            }
        }

        suspend fun postRequestServer(url: String, params: Map<String, String>, maxRetryTimes: Int): JSONObject? {
            return suspendCoroutine { continuation ->
                executeRequest(null, url, RequestTask.METHOD_POST,
                    params, false, maxRetryTimes, continuation)
            }
        }

        /**
         * This is the only overload that passes a context and turns the progress display on.
         */
        suspend fun postRequestServer(activity: Activity, url: String, params: Map<String, String>): JSONObject? {
            return suspendCoroutine { continuation ->
                executeRequest(activity, url, RequestTask.METHOD_POST,
                    params, true, 0, continuation)
            }
        }

        private fun <T> executeRequest(activity: Context?, url: String, method: Int,
                                       params: Map<String, String>, isShowProgress: Boolean, maxRetryTimes: Int, continuation: Continuation<T?>) {
            val task = RequestTask.obtain()
            task.setContext(activity)
            task.setShowProgress(isShowProgress)
            task.setMaxRetryTimes(maxRetryTimes)
            task.url = url
            task.setRequestMethod(method)
            task.setRequestEntity(params)
            // The callback is the only path that resumes the coroutine, so it must be set before
            // execute. RequestManager3 must call exactly one of its methods once, because resuming
            // the same continuation twice throws IllegalStateException.
            task.callback = RequestCallback(continuation)
            RequestManager3.getInstance().execute(task)
        }

        private class RequestCallback<T>(private val continuation: Continuation<T?>) : ResultCallback<Any?> {
            override fun callbackSuccess(res: Any?) {
                // The response is passed on through an unchecked generic cast to T.
                continuation.resumeWith(Result.success(res as? T))
            }

            override fun callbackError(error: String) {
                // Result.failure makes the suspended call throw this exception in the caller.
                continuation.resumeWith(Result.failure(CoroutineNetException(error)))
            }
        }
    }
}
