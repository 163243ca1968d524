package com.lanrato.riversdk.core.diagnosis.net.traceroute

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.diagnosis.DiagnosisHelperManager
import com.lanrato.riversdk.traceroute.TraceRouteObserver
import java.net.InetAddress

/**
 * Traces the route to the first diagnosis domain with the system ping command, raising the TTL by
 * one per hop until the host answers or MAX_HOPS is reached.
 */
object TraceRoute {
    private const val TAG = "TraceRoute"
    private const val MAX_HOPS = 30
    private val FROM = Regex("""[Ff]rom ([^\s:]+)(?: \(([^)]+)\))?""")

    private var observer: TraceRouteObserver? = null

    fun setObserver(observer: TraceRouteObserver?) {
        this.observer = observer
    }

    /**
     * Blocks until the trace ends; each hop is sent to the observer as one line of text.
     */
    fun startTraceRoute(context: Context) {
        val host = DiagnosisHelperManager.getDiagnoseDomains().firstOrNull()
        if (host.isNullOrEmpty()) {
            observer?.onFailed(-1, "no host to trace")
            return
        }
        val text = StringBuilder("traceroute to $host\n")
        observer?.onText(text.toString())
        try {
            for (ttl in 1..MAX_HOPS) {
                val start = System.currentTimeMillis()
                val output = runPing(host, ttl)
                val elapsed = System.currentTimeMillis() - start
                val match = FROM.find(output)
                val line = if (match == null) {
                    "$ttl\t*\n"
                } else {
                    val ip = match.groupValues[2].ifEmpty { match.groupValues[1] }
                    "$ttl\t$ip\t${elapsed}ms\n"
                }
                text.append(line)
                observer?.onText(line)
                if (output.contains("bytes from")) {
                    break
                }
            }
        } catch (e: Exception) {
            LogHelper.e(TAG, "traceroute failed:${e.message}")
            observer?.onFailed(-2, e.message ?: "")
            return
        }
        observer?.onResult(TraceRouteResult(0, text.toString()))
    }

    private fun runPing(host: String, ttl: Int): String {
        // Resolved here so the tool gets the address the SDK's own lookups see.
        val address = InetAddress.getByName(host).hostAddress
        val process = ProcessBuilder("ping", "-c", "1", "-W", "1", "-t", ttl.toString(), address)
            .redirectErrorStream(true)
            .start()
        val output = process.inputStream.bufferedReader().use { it.readText() }
        process.waitFor()
        return output
    }
}
