package com.lanrato.riversdk.tca3

import android.content.Context
import com.lanrato.riversdk.callback4.InterruptListener
import com.lanrato.riversdk.core.tca.model.Trigger

/**
 * Decides whether an event may proceed for its matched triggers. The outcome goes only through
 * callback, which may be null.
 */
interface ActionInterceptor {
    /**
     * 拦截判断
     *
     * @param context
     * @param eventName     事件名--打包格式的语义化事件名称，包含当前页面或操作的语义化描述
     * @param eventValue    事件值FunID
     * @param triggerList   匹配到的拦截的规则列表
     * @param stageExtData  当前事件的额外参数，主要是游戏内部具体业务LV属性值，由游戏负责透传
     * @param callback      状态回调监听
     */
    fun interceptAction(
        context: Context?,
        eventName: String,
        eventValue: String,
        triggerList: List<Trigger>?,
        stageExtData: Any?,
        callback: InterruptListener?
    )
}
