/*
 * Parses ping command text with two regexes, one for the packet summary and one for round-trip
 * times, into a PingInfo. It then wraps that in a PingResult with the server and trace ids from
 * NetConfig, the user and device ids, the operator, network type, DNS servers and local IP.
 */
package com.lanrato.riversdk.latency

import android.content.Context
import android.telephony.TelephonyManager
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.diagnosis.net.ping.PingInfo
import com.lanrato.riversdk.core.diagnosis.net.ping.PingResult
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.net.model.NetConfig
import com.lanrato.riversdk.utils.NetworkUtils
import com.lanrato.riversdk.utils.TimeUtils

/**
 * Turns the output of the ping command into a PingResult for the latency report.
 */
object PingResultParser {
    /**
     * Matches e.g. "4 packets transmitted, 3 received, +1 errors, 25% packet loss", giving 4, 3
     * and 25; the word "packets" before "received" is optional.
     */
    private val PACKETS = Regex("""(\d+) packets transmitted, (\d+) (?:packets )?received(?:, .*?)?, ([\d.]+)% packet loss""")
    /**
     * Matches e.g. "min/avg/max/mdev = 10.1/12.3/15.0/1.2 ms"; the fourth value may be missing,
     * which leaves group 4 empty and turns it into "0ms".
     */
    private val RTT = Regex("""min/avg/max(?:/(?:mdev|stddev))? = ([\d.]+)/([\d.]+)/([\d.]+)(?:/([\d.]+))? ms""")

    /**
     * Returns null when the output holds no statistics line. Without replies the times are "0ms".
     */
    fun parse(content: String?, netConfig: NetConfig, host: String, hostIp: String): PingResult? {
        if (content == null) return null
        // Without the packet line there is nothing to report, so the whole result is null.
        val packets = PACKETS.find(content) ?: return null
        // This may be absent even when the packet line matched, e.g. at 100% loss.
        val rtt = RTT.find(content)?.groupValues
        val pingInfo = PingInfo(
            host_ip = hostIp,
            host = host,
            max = "${rtt?.get(3) ?: "0"}ms",
            min = "${rtt?.get(1) ?: "0"}ms",
            avg = "${rtt?.get(2) ?: "0"}ms",
            stddev = "${rtt?.get(4)?.ifEmpty { null } ?: "0"}ms",
            loss = "${packets.groupValues[3]}%",
            count = packets.groupValues[1].toInt(),
            responseNum = packets.groupValues[2].toInt(),
            interval = "${(netConfig.pingInterval * 1000).toInt()}ms",
            timestamp = TimeUtils.getSystemTimeMillis()
        )
        val context = RiverSDKApplicationProxy.getContext()
        val sdkInformation = SDKInformation.getInstance()
        return PingResult(
            plat = "android",
            sid = netConfig.serverId,
            traceid = netConfig.traceId,
            account = UserInformation.getInstance().userId,
            equip = sdkInformation.getDeviceId(),
            netOperator = operatorName(context),
            netType = sdkInformation.netType,
            netDns = NetworkUtils.getLocalDns(context).joinToString(","),
            ip = localIp(context, sdkInformation.netType),
            pingInfo = pingInfo
        )
    }

    private fun operatorName(context: Context?): String =
        (context?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.networkOperatorName ?: ""

    /**
     * Uses the Wi-Fi address only when netType is exactly "WIFI"; any other type asks for the
     * mobile address.
     */
    private fun localIp(context: Context?, netType: String): String =
        if (netType == "WIFI") NetworkUtils.getLocalIpByWifi(context) else NetworkUtils.getLocalIpBy3G()
}
