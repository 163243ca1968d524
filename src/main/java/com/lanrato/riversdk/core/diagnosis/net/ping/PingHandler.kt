/*
 * Chain handler that runs PingManager's detection alongside chain.proceed(), buffers each reported
 * line with a trailing newline, and moves the buffer into the chain's log after both finish.
 */
package com.lanrato.riversdk.core.diagnosis.net.ping

import com.lanrato.riversdk.core.diagnosis.IHandlerInterface

import kotlinx.coroutines.async

class PingHandler : IHandlerInterface, PingManager.OnPingListener{
    private val logInfo: StringBuilder = StringBuilder(256)

    override suspend fun handle(chain: IHandlerInterface.Chain) {
        val scope = chain.scope
        val job = scope.async {
            PingManager.setOnPingListener(this@PingHandler)
            PingManager.detect(chain.applicationContext)
        }
        chain.proceed()
        job.await()
        chain.getLogInfo().append(logInfo)
        logInfo.clear()
    }

    override fun onPingLog(log: String) {
        // An empty log from PingManager therefore becomes a blank line.
        logInfo.append(log).append("\n")
    }
}
