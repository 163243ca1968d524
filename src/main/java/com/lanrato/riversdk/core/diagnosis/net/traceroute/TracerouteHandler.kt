/*
 * Runs a traceroute alongside the rest of the diagnosis chain and adds its output to the chain's
 * log. handle starts an async job that registers this handler as the TraceRoute callback and runs
 * detection when the check on the application context passes. Callback text collects in a private
 * buffer, which is copied into the chain log once both finish and is then cleared.
 */
package com.lanrato.riversdk.core.diagnosis.net.traceroute

import com.lanrato.riversdk.core.diagnosis.IHandlerInterface
import com.lanrato.riversdk.r1.a.s
import kotlinx.coroutines.async

/**
 * 路由探测处理器：网络可用时执行traceroute，并将结果追加到诊断日志
 */
internal class TracerouteHandler : IHandlerInterface, TraceRouteCallback {

    private val logInfo = StringBuilder(256)

    private fun appendTraceRouteInfo(log: String) {
        logInfo.append(log)
    }

    override suspend fun handle(chain: IHandlerInterface.Chain) {

        val doPing = chain.scope.async {
            val networkConnected = s.g(chain.applicationContext)
            if (networkConnected) {
                TraceRoute.setCallback(this@TracerouteHandler)
                TraceRoute.detect(chain.applicationContext)
            }
        }

        chain.proceed()
        // Awaiting only after proceed lets later handlers run while the probe is in flight.
        doPing.await()

        chain.getLogInfo().append(logInfo)

        logInfo.clear()
    }

    override fun onFailed(code: Int, reason: String) {
        val content = "\ntraceroute failed.code:$code,reason:$reason\n"
        appendTraceRouteInfo(content)
    }

    override fun onSuccess(traceRouteResult: TraceRouteResult) {
        val content = "traceroute finish \n\n"
        appendTraceRouteInfo(content)
    }

    override fun onUpdate(text: String) {
        appendTraceRouteInfo(text)
    }
}
