/*
 * Runs a traceroute in parallel with the rest of a diagnosis chain and adds its output to the
 * chain's log. Observer callbacks collect progress text, a finish line or a failure line in a
 * buffer. After the later handlers and the traceroute job have both returned, intercept copies
 * that buffer into logInfo and then clears it.
 */
package com.lanrato.riversdk.traceroute

import com.lanrato.riversdk.core.diagnosis.net.traceroute.TraceRoute
import com.lanrato.riversdk.core.diagnosis.net.traceroute.TraceRouteResult
import com.lanrato.riversdk.diagnosis.DiagnosisHandler
import com.lanrato.riversdk.utils.NetworkUtils
import kotlinx.coroutines.async

/**
 * TraceRouteLogger
 *
 */
class TraceRouteLogger : DiagnosisHandler, TraceRouteObserver {
    private val buffer = StringBuilder(256)
    private fun append(text: String) {
        buffer.append(text)
    }
    override suspend fun intercept(chain: DiagnosisHandler.DiagnosisChain) {

        // 与后续处理并行执行 traceroute
        val traceRouteJob = chain.scope.async {
            // Without a network, the job ends at once and nothing is logged.
            if (NetworkUtils.isNetworkAvailable(chain.applicationContext)) {
                TraceRoute.setObserver(this@TraceRouteLogger)
                TraceRoute.startTraceRoute(chain.applicationContext)
            }
        }

        chain.proceed()

        traceRouteJob.await()
        chain.logInfo.append(buffer)
        buffer.clear()
    }

    override fun onText(text: String) {
        append(text)
    }

    override fun onResult(traceRouteResult: TraceRouteResult) {
        append("traceroute finish \n\n")
    }

    override fun onFailed(code: Int, reason: String) {
        append("\ntraceroute failed.code:${code},reason:${reason}\n")
    }
}
