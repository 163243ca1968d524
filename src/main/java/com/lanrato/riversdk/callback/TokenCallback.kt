package com.lanrato.riversdk.callback

/** Result of an asynchronous token request. */
interface TokenCallback<T> {
    fun onSuccess(token: T)

    fun onFailed(code: Int, msg: String)
}
