/*
 * Turns a callback-driven network request into a suspend call. sendRequest builds a RequestTask,
 * hands it to RequestManager3 and suspends until the task's callback resumes it. Results pass
 * through NetCallbackWrapper, which may divert a success to CaptchaManager along with the same
 * task and callback. They then reach ContinuationCallback, which resumes with the value or throws
 * CoroutineNetException. A suspendCoroutine continuation may be resumed only once, so each request
 * must end in exactly one callback call.
 */
package com.lanrato.riversdk.coroutine

import android.app.Activity
import android.content.Context
import com.lanrato.riversdk.callback.ResultCallback
import com.lanrato.riversdk.core.net.CoroutineNetRequestUtils
import com.lanrato.riversdk.request.RequestManager3
import com.lanrato.riversdk.request.RequestTask
import com.lanrato.riversdk.captcha.manager.CaptchaManager
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import org.json.JSONObject

class NetRequestApi {
    companion object {
        /**
         * A null url becomes the empty string; the request keeps the default method and zero
         * retries, and shows progress.
         */
        suspend fun postRequestServer(
            activity: Activity,
            url: String?,
            params: Map<String, String>
        ) = sendRequest<JSONObject?>(activity, url.orEmpty(), params = params, showProgress = true)

        private suspend fun <T> sendRequest(
            context: Context? = null,
            url: String,
            requestMethod: Int = 4,
            params: Map<String, String>,
            showProgress: Boolean = false,
            maxRetryTimes: Int = 0
        ): T {
            return suspendCoroutine { cont ->
                val requestManager = RequestManager3.getInstance()
                val requestTask = RequestTask.obtain().apply {
                    setContext(context)
                    setShowProgress(showProgress)
                    setMaxRetryTimes(maxRetryTimes)
                    setUrl(url)
                    setRequestMethod(requestMethod)
                    setRequestEntity(params)
                    // The wrapper keeps this task so the captcha flow receives the same task
                    // together with the callback that resumes the continuation.
                    callback = NetCallbackWrapper(context, this, ContinuationCallback(cont))
                }
                requestManager.execute(requestTask)
            }
        }

        // Bridges the request callback back into the suspended coroutine
        private class ContinuationCallback<T>(private val continuation: Continuation<T>) : ResultCallback<Any> {
            override fun callbackError(error: String) {
                // The error message reaches the suspended caller as a thrown CoroutineNetException
                // rather than as a return value.
                continuation.resumeWithException(CoroutineNetRequestUtils.CoroutineNetException(error))
            }

            override fun callbackSuccess(res: Any) {
                continuation.resume(res as T)
            }
        }
    }

    /**
     * Errors are forwarded unchanged; only successful responses are inspected.
     */
    class NetCallbackWrapper(
        private val context: Context?,
        private val netRequestMessage: RequestTask,
        private val realCallback: ResultCallback<Any>
    ) : ResultCallback<JSONObject> {
        override fun callbackError(error: String?) {
            realCallback.callbackError(error)
        }

        override fun callbackSuccess(paramObject: JSONObject) {
            // This error code is handed to the session error handler instead of the caller
            if (paramObject.optInt("error_code") == -900245) {
                // Context is cast to Activity?, so it must be null or an Activity;
                // postRequestServer always passes its Activity here.
                CaptchaManager.showCaptcha(context as Activity?, netRequestMessage, realCallback)
            } else {
                realCallback.callbackSuccess(paramObject)
            }
        }
    }
}
