package com.lanrato.riversdk.callback4

import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.action.Action

/**
 * Reports one Action finishing, together with the Trigger it ran for.
 */
interface  FinishListener {

    /**
     * @param code    finish 请求任务状态/错误的状态码
     * @param msg     finish 请求的错误信息
     * @param action  finish 请求的 Action
     * @param trigger finish 请求 Action 的 Trigger
     */
    fun onFinished(code: Int, msg: String, action:Action<*>, trigger: Trigger)
}
