package com.lanrato.riversdk.listener

/**
 * Outcome of a platform step: success with a result, cancel, error with extra params, or failure.
 */
interface CallbackListener<T> {
    fun onSuccess(result: T)

    fun onCancel()

    fun onError(code: Int, msg: String, params: MutableMap<String, String>)

    fun onFailure(code: Int, msg: String)
}
