/*
 * Runs two kinds of ping work for the SDK. The first is a one-off diagnosis that collects the
 * local IP, gateway and DNS servers, then pings the diagnosis domains and those local addresses,
 * sending readable text lines to a registered PingLogListener. The second is periodic latency
 * pinging: init checks and corrects a NetConfig and starts NetworkLatencyReporter, and each
 * pingHost call pings the next configured host and passes the parsed result to a PingCallback
 * through PingFinishHandler. Every runDiagnosis call resets and refills the diagnosis fields, and
 * all pingHost calls share the hostIndex cursor.
 */
package com.lanrato.riversdk.latency

import android.content.Context
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.diagnosis.net.ping.PingResult
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.net.model.NetConfig
import com.lanrato.riversdk.diagnosis.DiagnosisHelperManager
import com.lanrato.riversdk.latency.NetworkLatencyReporter
import com.lanrato.riversdk.utils.NetworkUtils
import com.lanrato.riversdk.ping.PingTaskProvider
import java.net.InetAddress
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.ceil

/**
 * A singleton, so the diagnosis fields, the listener and the host cursor are shared by every
 * caller in the process.
 */
object PingManager : PingSession.PingFinishListener, PingTaskProvider {
    const val TAG = "PingManager"

    /**
     * Only pingHosts assigns this, making a new session per host, so the later localhost, local
     * IP, gateway and DNS pings use whichever session was created last; while it is null their ?.
     * calls do nothing.
     */
    private var pingSession: PingSession? = null
    /**
     * runDiagnosis sets this from NetworkUtils, and it decides whether the ping steps run at all.
     */
    private var hasNetwork = true
    private var netType = "" //Wi-Fi 或 mobile
    private var localIp = ""
    /**
     * runDiagnosis clears the gateway and both DNS fields to null at its start; only the Wi-Fi
     * branch fills the gateway.
     */
    private var localGatewayIp: String? = null
    private var localDns1: String? = null
    private var localDns2: String? = null
    private var hostList: List<String> = mutableListOf() //需要ping的主机列表

    private const val WIFI_NET_TYPE = "WIFI"
    private const val LOCALHOST_IP = "127.0.0.1"

    private var logListener: PingLogListener? = null

    private var netConfig: NetConfig? = null
    /**
     * A round-robin cursor into netConfig.hosts, kept between pingHost calls; getAndIncrement
     * reads and advances it in one atomic step.
     */
    private val hostIndex = AtomicInteger(0)

    // 扩展接口：用于接收ping日志
    interface PingLogListener {
        fun onPingLog(log: String)
    }

    /**
     * Each ping helper first sends an empty line through clearLog, then a header naming the
     * target, then starts the ping, so the listener sees grouped output.
     */
    private fun pingLocalhost(context: Context) {
        clearLog()
        logMessage(ResourceUtils.getString(context, "r1_sdk_diagnosis_ping_tip") + LOCALHOST_IP)
        pingSession?.ping(LOCALHOST_IP, false, false)
    }

    private fun pingGateway(context: Context) {
        clearLog()
        logMessage(
            ResourceUtils.getString(
                context,
                "r1_sdk_diagnosis_ping_content",
                ResourceUtils.getString(context, "r1_sdk_diagnosis_local_gateway_text")
            )
                    + localGatewayIp
        )
        pingSession?.ping(localGatewayIp, false, false)
    }

    /**
     * Each host gets a new PingSession with this object as its finish listener, so its result text
     * comes back through OnNetPingFinished.
     */
    private fun pingHosts(context: Context) {
        for (host in hostList) {
            pingSession =
                PingSession(this, 3)
            clearLog()
            logMessage(
                ResourceUtils.getString(
                    context,
                    "r1_sdk_diagnosis_ping_content",
                    ResourceUtils.getString(context, "r1_sdk_diagnosis_local_host_text")
                )
                        + host
            )
            pingSession?.ping(host, false, false)
        }
    }

    /**
     * Each DNS server is pinged only when it is non-null, so a device with one DNS entry gets one
     * ping here.
     */
    private fun pingDnsServers(context: Context) {
        localDns1?.let { dns1 ->
            clearLog()
            logMessage(
                ResourceUtils.getString(
                    context,
                    "r1_sdk_diagnosis_ping_content",
                    ResourceUtils.getString(context, "r1_sdk_diagnosis_local_dns1_text")
                )
                        + dns1
            )
            pingSession?.ping(dns1, false, false)
        }

        localDns2?.let { dns2 ->
            clearLog()
            logMessage(
                ResourceUtils.getString(
                    context,
                    "r1_sdk_diagnosis_ping_content",
                    ResourceUtils.getString(context, "r1_sdk_diagnosis_local_dns2_text")
                )
                        + dns2
            )
            pingSession?.ping(dns2, false, false)
        }
    }

    private fun pingLocalIp(context: Context) {
        clearLog()
        logMessage(
            ResourceUtils.getString(
                context,
                "r1_sdk_diagnosis_ping_content",
                ResourceUtils.getString(context, "r1_sdk_diagnosis_local_ip_text")
            )
                    + localIp
        )
        pingSession?.ping(localIp, false, false)
    }

    // 信息收集
    private fun runDiagnosis(context: Context) {
        // Clears values left over from the last run so that a non-Wi-Fi run never logs or pings an
        // old gateway.
        logMessage(getTitle())
        localGatewayIp = null
        localDns1 = null
        localDns2 = null

        hasNetwork = NetworkUtils.isNetworkAvailable(context)
        netType = SDKInformation.getInstance().netType

        if (hasNetwork) {
            hasNetwork = true

            // Wi-Fi reads the IP and gateway from the Wi-Fi interface, while every other type uses
            // the mobile lookup and leaves the gateway null.
            if (WIFI_NET_TYPE == netType) {
                localIp = NetworkUtils.getLocalIpByWifi(context)
                localGatewayIp = NetworkUtils.getLocalGateway(context)
            } else {
                localIp = NetworkUtils.getLocalIpBy3G()
            }

            logMessage(ResourceUtils.getString(context, "r1_sdk_diagnosis_local_ip") + "\t" + localIp)
        } else {
            // With no network the real address is not read, and the loopback address is logged in
            // its place.
            hasNetwork = false
            logMessage(
                ResourceUtils.getString(context, "r1_sdk_diagnosis_local_ip") + "\t" + LOCALHOST_IP
            )
        }

        netType = SDKInformation.getInstance().netType
        // The gateway line appears only when the Wi-Fi branch found a gateway.
        localGatewayIp?.let {
            logMessage(
                ResourceUtils.getString(context, "r1_sdk_diagnosis_local_gate_wap") + "\t" + it
            )
        }


        // With one DNS entry, localDns2 stays null and the log line ends in ",null", because
        // Kotlin string concatenation renders null as "null".
        if (hasNetwork) {
            val dnsServers = NetworkUtils.getLocalDns(context)
            if (dnsServers.isNotEmpty()) {
                localDns1 = dnsServers[0]
                if (dnsServers.size > 1) {
                    localDns2 = dnsServers[1]
                }
            }
            logMessage(
                ResourceUtils.getString(context, "r1_sdk_diagnosis_local_dns") + "\t" + localDns1 + "," + localDns2
            )
        } else {
            logMessage(
                ResourceUtils.getString(context, "r1_sdk_diagnosis_local_dns") + "\t" + "0.0.0.0,0.0.0.0"
            )
        }


        //设置ping的主机地址
        hostList = DiagnosisHelperManager.getDiagnoseDomains()

        // Ping
        if (hasNetwork) {
            // Pings run in a fixed order: remote hosts, loopback, local IP, gateway (Wi-Fi only),
            // then DNS.
            pingHosts(context)
            pingLocalhost(context)
            pingLocalIp(context)
            if (WIFI_NET_TYPE == netType) {
                pingGateway(context)
            }
            pingDnsServers(context)
            clearLog()
        } else {
            logMessage("\n\n" + ResourceUtils.getString(context, "r1_sdk_diagnosis_no_network_text"))
        }
    }

    override fun getTitle(): String {
        return "---------- Ping Task ----------"
    }

    /**
     * Forwards each finished session's text to the log listener unchanged.
     */
    override fun OnNetPingFinished(log: String) {
        logMessage(log)
    }

    fun setLogListener(listener: PingLogListener) {
        logListener = listener
    }

    /**
     * When no listener is set, messages are dropped.
     */
    private fun logMessage(message: String) {
        logListener?.onPingLog(message)
    }

    override fun startDiagnosis(context: Context) {
        runDiagnosis(context)
    }

    /**
     * Stores the config before checking it, so stopAndReport reports it even when an early return
     * below skips the start. Invalid values are replaced on the caller's own object.
     */
    fun init(context: Context, config: NetConfig) {
        this.netConfig = config

        // Validate pingInterval - must be positive
        if (config.pingInterval <= 0f) {
            LogHelper.e(TAG, "Invalid pingInterval: ${config.pingInterval}, must be greater than 0")
            config.pingInterval = NetConfig.DEFAULT_PING_INTERVAL
        }

        // Validate pingCount - must be positive
        if (config.pingCount <= 0) {
            LogHelper.e(TAG, "Invalid pingCount: ${config.pingCount}, must be greater than 0")
            config.pingCount = NetConfig.DEFAULT_PING_COUNT
        }

        // Validate taskInterval - must be positive
        if (config.taskInterval <= 0L) {
            LogHelper.e(TAG, "Invalid taskInterval: ${config.taskInterval}, must be greater than 0")
            config.taskInterval = NetConfig.DEFAULT_TASK_INTERVAL
        }

        // Validate uploadInterval - must be positive
        if (config.uploadInterval <= 0L) {
            LogHelper.e(
                TAG,
                "Invalid uploadInterval: ${config.uploadInterval}, must be greater than 0"
            )
            config.uploadInterval = NetConfig.DEFAULT_UPLOAD_INTERVAL
        }

        // Validate that taskInterval is reasonable (should be greater than pingInterval * pingCount)
        if (config.pingCount * config.pingInterval > config.taskInterval) {
            LogHelper.w(
                TAG,
                "pingCount * pingInterval (${config.pingCount * config.pingInterval}) is greater than taskInterval (${config.taskInterval}), " +
                        "adjusting taskInterval"
            )
            config.taskInterval = ceil(config.pingCount * config.pingInterval).toLong()
        }

        // An empty host list or a blank upload URL stops init here, so the reporter never starts
        // and no start event is sent.
        if (config.hosts.isEmpty()) {
            LogHelper.e(TAG, "Invalid host: host cannot be empty")
            return
        }

        if (config.uploadUrl.isBlank()) {
            LogHelper.e(TAG, "Invalid uploadUrl: uploadUrl cannot be empty")
            return
        }

        NetworkLatencyReporter.getInstance().start(context, config)
        reportPingStart(netConfig)

    }

    /**
     * The event is sent only when statistics are enabled. Missing config fields are sent as empty
     * strings, so the map never holds nulls.
     */
    private fun reportPingStart(config: NetConfig?) {
        if (!NetworkLatencyReporter.getInstance().isStatisticEnabled()) return
        val eventData = hashMapOf<String, Any>()
        eventData["traceId"] = config?.traceId ?: ""
        eventData["serverId"] = config?.serverId ?: ""
        eventData["hosts"] = config?.hosts?.joinToString(",") ?: ""
        eventData["uploadUrl"] = config?.uploadUrl ?: ""
        eventData["pingInterval"] = config?.pingInterval ?: ""
        eventData["pingCount"] = config?.pingCount ?: ""
        eventData["taskInterval"] = config?.taskInterval ?: ""
        eventData["uploadInterval"] = config?.uploadInterval ?: ""
        RiverDataMonitor.getInstance()
            .trackEvent("custom_sdk_func", "net_latency_start", eventData)
    }

    /**
     * Stops the reporter first, then records a stop event with the config saved by init.
     */
    fun stopAndReport() {
        NetworkLatencyReporter.getInstance().stop()
        reportPingStop(netConfig)
    }

    /**
     * Builds the same fields as reportPingStart, so start and stop events can be matched by
     * traceId.
     */
    private fun reportPingStop(config: NetConfig?) {
        if (!NetworkLatencyReporter.getInstance().isStatisticEnabled()) return
        val eventData = hashMapOf<String, Any>()
        eventData["traceId"] = config?.traceId ?: ""
        eventData["serverId"] = config?.serverId ?: ""
        eventData["hosts"] = config?.hosts?.joinToString(",") ?: ""
        eventData["uploadUrl"] = config?.uploadUrl ?: ""
        eventData["pingInterval"] = config?.pingInterval ?: ""
        eventData["pingCount"] = config?.pingCount ?: ""
        eventData["taskInterval"] = config?.taskInterval ?: ""
        eventData["uploadInterval"] = config?.uploadInterval ?: ""
        RiverDataMonitor.getInstance()
            .trackEvent("custom_sdk_func", "net_latency_stop", eventData)
    }


    fun pingHost(netConfig: NetConfig, callback: PingCallback) {

        try {
            // The cursor wraps to the start when it passes the end. With 3 hosts and the index at
            // 3, it resets to 0, this call pings hosts[0], and the index becomes 1. With no hosts,
            // hosts[0] throws and the catch below reports the error.
            if (hostIndex.get() + 1 > netConfig.hosts.size) {
                hostIndex.set(0)
            }
            val targetHost = netConfig.hosts[hostIndex.getAndIncrement()]
            // The host is resolved before the network check; if resolving fails, an empty string
            // is passed on as the IP.
            val targetIp = resolveIp(targetHost)

            // Check network connectivity right before ping operation
            val context = RiverSDKApplicationProxy.getContext()
            // With no network the call returns and no callback fires. When the context is null,
            // the check is skipped and the ping goes ahead.
            if (context != null && !NetworkUtils.isNetworkAvailable(context)) {
                return
            }

            // Each call gets its own session and handler, so results from overlapping pings go to
            // their own callbacks.
            val session =
                PingSession(
                    PingFinishHandler(netConfig, targetHost, targetIp, callback),
                    netConfig.pingCount,
                    netConfig.pingInterval
                )
            session.ping(targetHost, false, true)
        } catch (e: Exception) {
            // Any exception raised while selecting, resolving or starting the ping becomes
            // onPingError, with a fallback text when the message is null.
            callback.onPingError(e.message ?: "Unknown error")
        }
    }

    interface PingCallback {
        fun onPingComplete(result: PingResult)
        fun onPingError(error: String)
    }

    /**
     * Holds the host, resolved IP and config for one ping, so the parser can label the result.
     */
    class PingFinishHandler(
        val netConfig: NetConfig, val host: String, val hostIp: String, val callback: PingCallback
    ) : PingSession.PingFinishListener {
        override fun OnNetPingFinished(content: String?) {
            // Parse ping result
            val pingResult = PingResultParser.parse(content, netConfig, host, hostIp)
            // A null parse result becomes an error callback, so each finished ping leads to
            // exactly one of the two callbacks.
            if (pingResult != null) {
                callback.onPingComplete(pingResult)
            } else {
                callback.onPingError("Failed to parse ping result")
            }
        }
    }

    private fun clearLog() {
        logMessage("")
    }

    /**
     * A literal IP address is returned as written, while a hostname may need a blocking DNS
     * lookup; any failure or null address gives an empty string.
     */
    private fun resolveIp(host: String): String {
        return try {
            InetAddress.getByName(host).hostAddress ?: ""
        } catch (e: Exception) {
            ""
        }
    }
}
