package com.lanrato.riversdk.connection

import com.lanrato.riversdk.diagnosis.DiagnosisHandler
import com.lanrato.riversdk.diagnosis.DiagnosisHelperManager
import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.async

/**
 * Diagnosis step that opens a TCP connection to port 443 of each diagnosis domain and logs how long
 * it took or why it failed.
 */
class ConnectionLogger : DiagnosisHandler {
    private val buffer = StringBuilder(256)

    override suspend fun intercept(chain: DiagnosisHandler.DiagnosisChain) {
        val job = chain.scope.async {
            buffer.append("---------- Tcp Task ----------\n")
            for (domain in DiagnosisHelperManager.getDiagnoseDomains()) {
                buffer.append(connect(domain)).append("\n")
            }
        }
        chain.proceed()
        job.await()
        chain.logInfo.append(buffer).append("\n")
        buffer.clear()
    }

    private fun connect(host: String): String {
        val start = System.currentTimeMillis()
        return try {
            Socket().use { it.connect(InetSocketAddress(host, PORT), TIMEOUT_MS) }
            "connect $host:$PORT ${System.currentTimeMillis() - start}ms"
        } catch (e: Exception) {
            "connect $host:$PORT failed: ${e.message}"
        }
    }

    private companion object {
        const val PORT = 443
        const val TIMEOUT_MS = 3000
    }
}
