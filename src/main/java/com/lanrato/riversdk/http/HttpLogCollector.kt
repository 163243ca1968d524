/*
 * Runs the HTTP diagnosis in a coroutine of the chain's scope while the rest of the chain
 * proceeds. It buffers each line the runner reports. Once both have finished, it appends the
 * buffer to the chain's log and clears the buffer.
 */
package com.lanrato.riversdk.http

import com.lanrato.riversdk.diagnosis.DiagnosisHandler
import kotlinx.coroutines.async

class HttpLogCollector : DiagnosisHandler, HttpTaskRunner.HttpLogListener {

    private val logBuffer: StringBuilder = StringBuilder()

    override suspend fun intercept(chain: DiagnosisHandler.DiagnosisChain) {
        val deferred = chain.scope.async {
            HttpTaskRunner.setListener(this@HttpLogCollector)
            HttpTaskRunner.startDiagnosis(chain.applicationContext)
        }

        chain.proceed()
        // 等待 http 任务完成后再写入日志
        deferred.await()

        chain.logInfo.apply {
            append(logBuffer)
            logBuffer.clear()
        }

    }

    override fun onHttpLog(message: String?) {
        logBuffer.append(message)
    }

}
