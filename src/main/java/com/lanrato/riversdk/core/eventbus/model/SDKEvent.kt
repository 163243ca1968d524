package com.lanrato.riversdk.core.eventbus.model

/**
 * description：Event事件对应的数据源对象
 */
data class SDKEvent(val code: Int, val msg: String, val params: Map<String, String>)
