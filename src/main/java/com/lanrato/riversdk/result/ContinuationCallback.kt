/*
 * Bridges ResultCallback2 to a suspended coroutine by resuming its Continuation with a
 * LoginResult.
 */
package com.lanrato.riversdk.result

import com.lanrato.riversdk.callback.ResultCallback2
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class ContinuationCallback(private val continuation: Continuation<LoginResult>) :
    ResultCallback2<Map<String, String>> {
    /**
     * Success always reports code 1, whatever statusCode is, so isSuccess() holds; onError sets
     * netError, while onFailure leaves it false.
     */
    override fun onSuccess(statusCode: Int, params: Map<String, String>) {
        continuation.resume(LoginResult(1, "SUCCESS", params))
    }

    override fun onError(statusCode: Int, errorMsg: String) {
        continuation.resume(LoginResult(statusCode, errorMsg, true))
    }

    override fun onFailure(statusCode: Int, errorMsg: String) {
        continuation.resume(LoginResult(statusCode, errorMsg))
    }
}
