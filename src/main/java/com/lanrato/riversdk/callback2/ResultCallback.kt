package com.lanrato.riversdk.callback2

/**
 * 泛型结果回调：成功携带 `T`，失败携带错误提示 `msg`。
 */
interface ResultCallback<T> {
    /** 成功时携带 [result]。 */
    fun onSuccess(result: T)

    /** 失败时携带错误提示 [msg]。 */
    fun onFailure(msg: String)
}
