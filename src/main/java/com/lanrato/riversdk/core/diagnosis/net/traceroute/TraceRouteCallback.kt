package com.lanrato.riversdk.core.diagnosis.net.traceroute

/**
 * Traceroute callback
 *
 * 路由探测回调
 */
internal interface TraceRouteCallback {

    /**
     * 更新traceroute ping信息
     *
     * @param text ping信息
     */
    fun onUpdate(text: String)

    /**
     * 成功
     */
    fun onSuccess(traceRouteResult: TraceRouteResult)

    /**
     * 失败
     */
    fun onFailed(code: Int, reason: String)
}
