/*
 * Runs ping diagnosis concurrently with the rest of a diagnosis chain, buffering each ping log
 * line, and appends the buffer to the chain's log after both finish.
 */
package com.lanrato.riversdk.latency

import com.lanrato.riversdk.diagnosis.DiagnosisHandler
import kotlinx.coroutines.async

class NetworkLogCollector : DiagnosisHandler,PingManager.PingLogListener {

    private val logBuffer = StringBuilder(256)
    override suspend fun intercept(chain: DiagnosisHandler.DiagnosisChain) {
        val def = chain.scope.async {
            val pingLogListener = this@NetworkLogCollector
            PingManager.setLogListener(pingLogListener)
            PingManager.startDiagnosis(chain.applicationContext)
        }
        chain.proceed()
        def.await()
        chain.logInfo.append(logBuffer)
        // Cleared so that the next intercept starts with an empty buffer.
        logBuffer.clear()
    }

    override fun onPingLog(log: String) {
        logBuffer.append(log).append("\n")
    }
}
