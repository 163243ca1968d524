package com.lanrato.riversdk.traceroute

import com.lanrato.riversdk.core.diagnosis.net.traceroute.TraceRouteResult

/**
 * TraceRouteObserver
 *
 */
interface TraceRouteObserver {
    /**
     * 输出中间内容
     * @param text String
     */
    fun onText(text: String)

    /**
     * 获得结果
     * @param traceRouteResult TraceRouteResult
     */
    fun onResult(traceRouteResult: TraceRouteResult)

    /**
     * 失败
     */
    fun onFailed(code: Int, reason: String)
}
