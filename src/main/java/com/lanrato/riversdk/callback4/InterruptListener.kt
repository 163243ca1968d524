package com.lanrato.riversdk.callback4

import com.lanrato.riversdk.core.tca.model.Trigger

/**
 * 中断业务回调
 *
 */
interface InterruptListener {
    /**
     * 中断回调
     *
     * @param interruptTriggers 中断的trigger列表
     * @param continueTriggers 继续的但有些Error的trigger列表
     * @param msg 中断信息
     */
    fun onInterrupt(interruptTriggers: List<Trigger>?, continueTriggers: Map<Trigger, String>?, msg: String)
}
