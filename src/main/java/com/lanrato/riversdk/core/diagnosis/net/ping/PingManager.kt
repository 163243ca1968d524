/*
 * Gathers local IP, gateway and DNS values and hands a fixed sequence of hosts to netPing,
 * reporting every step as a text line to one registered listener. detect runs pingNetInfo. If
 * s.g(context) was true, pingNetInfo goes on to the diagnosis domains, the loopback address, the
 * local IP, the gateway on WIFI and up to two DNS servers. All state lives in this singleton and
 * is overwritten on each run.
 */
package com.lanrato.riversdk.core.diagnosis.net.ping

import android.content.Context

import com.lanrato.riversdk.common.utils.ResourceUtils.getString
import com.lanrato.riversdk.core.diagnosis.DiagnosisHelperManager
import com.lanrato.riversdk.core.diagnosis.net.DiagnosisTask
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.r1.a.s

object PingManager: a_2.a_3 , DiagnosisTask{
    override val taskTag = "---------- Ping Task ----------"
    private const val DEFAULT_LOCAL_HOST_IP = "127.0.0.1"
    private const val NETWORK_TYPE_WIFI = "WIFI"
    private var pingListener: OnPingListener? = null
    /**
     * A new instance is created for each domain in pingHosts, and every later step reuses the one
     * made for the last domain. If the domain list is empty and no earlier run made one, those
     * steps write only their heading lines.
     */
    private var netPing: a_2? = null
    private var gateWay: String? = null
    private var dns2: String? = null
    private var dns1: String? = null
    private var isNetConnected: Boolean = true
    private var netType: String = ""
    private var localIp = ""

    // 待检测的域名列表
    private var domains: List<String> = mutableListOf()

    /**
     * Sends an empty string, which PingHandler turns into a blank separator line.
     */
    private fun appendNewLine() {
        recordStepInfo("")
    }

    /**
     * ping 本地回环地址
     */
    private fun pingDefaultLocalHostIP(context: Context) {
        appendNewLine()
        recordStepInfo(getString(context, "r1_sdk_diagnosis_ping_tip") + DEFAULT_LOCAL_HOST_IP)
        netPing?.run {
            a(DEFAULT_LOCAL_HOST_IP, false)
        }
    }

    /**
     * ping 网关
     */
    private fun pingGateWay(context: Context) {
        appendNewLine()
        recordStepInfo(getString(context,
        "r1_sdk_diagnosis_ping_content",
            getString(context, "r1_sdk_diagnosis_local_gateway_text")) + gateWay)
        netPing?.run {
            a(gateWay, false)
        }
    }

    /**
     * ping 域名
     */
    private fun pingHosts(context: Context) {
        for (domain in domains) {
            // Each domain gets its own a_2, built with this object as its callback target.
            netPing = a_2(this, 3)
            appendNewLine()
            recordStepInfo(getString(context,
            "r1_sdk_diagnosis_ping_content", getString(context,
                "r1_sdk_diagnosis_local_host_text")) + domain)
            netPing?.run {
                a(domain, false)
            }
        }
    }


    /**
     * ping 本地 DNS
     */
    private fun pingLocalDns(context: Context) {
        // Each DNS entry is used only if pingNetInfo found one; with a single server, only dns1 is
        // used.
        dns1?.let {
            appendNewLine()
            recordStepInfo(getString(context,
            "r1_sdk_diagnosis_ping_content", getString(context,
                "r1_sdk_diagnosis_local_dns1_text")) + it)
            netPing?.run {
                a(it, false)
            }
        }
        dns2?.let {
            appendNewLine()
            recordStepInfo(getString(context,
            "r1_sdk_diagnosis_ping_content", getString(context,
                "r1_sdk_diagnosis_local_dns2_text")) + it)

            netPing?.run {
                a(it, false)
            }
        }
    }


    /**
     * ping 本机 IP
     */
    private fun pingLocalIp(context: Context) {
        appendNewLine()
        recordStepInfo(getString(context,
            "r1_sdk_diagnosis_ping_content", getString(
                context,  "r1_sdk_diagnosis_local_ip_text")) + localIp)
        netPing?.run {
            a(localIp, false)
        }
    }


    /**
     *获取网络状态信息
     */
    private fun pingNetInfo(context: Context) {
        recordStepInfo(taskTag)
        // The result of s.g decides which local IP is reported and whether any host is handed to
        // netPing.
        isNetConnected = s.g(context)
        gateWay = null
        netType = SDKInformation.getInstance().q()
        if (isNetConnected) {
            isNetConnected = true
            // gateWay is only assigned on WIFI. Otherwise it stays null.
            if (NETWORK_TYPE_WIFI == netType) {
                localIp = s.e(context)
                gateWay = s.i(context)
            } else {
                localIp = s.c()
            }
            recordStepInfo(
                "${getString(context, "r1_sdk_diagnosis_local_ip")}\t$localIp"
            )
        } else {
            // The loopback address is reported in place of a local IP. localIp keeps its previous
            // value, since pingLocalIp is not reached on this path.
            isNetConnected = false
            recordStepInfo(
                getString(context, "r1_sdk_diagnosis_local_ip") + "\t" +
                        DEFAULT_LOCAL_HOST_IP)
        }

        netType = SDKInformation.getInstance().q()
        if (gateWay != null) {
            recordStepInfo(
                "${getString(context, "r1_sdk_diagnosis_local_gate_wap")}\t$gateWay"
            )
        }
        if (isNetConnected) {
            // Clearing first stops a shorter list from leaving a server from the previous run in
            // place; only the first two entries are kept.
            dns1 = null
            dns2 = null
            val dnsList: Array<String> = s.d(context)
            if (dnsList.isNotEmpty()) {
                dns1 = dnsList[0]
                if (dnsList.size > 1) {
                    dns2 = dnsList[1]
                }
            }
            val dns: String = dns1.toString() + "," + dns2
            recordStepInfo(
                "${getString(context, "r1_sdk_diagnosis_local_dns")}\t$dns"
            )
        } else {
            val dns = "0.0.0.0,0.0.0.0"
            recordStepInfo(
                "${getString(context, "r1_sdk_diagnosis_local_dns")}\t$dns"
            )
        }

        // Domains are fetched on every run, but they are used only when connected.
        domains = DiagnosisHelperManager.getDiagnoseDomains()
        if (isNetConnected) {
            // pingHosts must come first, because it is the only place netPing is created.
            pingHosts(context)
            pingDefaultLocalHostIP(context)
            pingLocalIp(context)
            if (NETWORK_TYPE_WIFI == netType) {
                pingGateWay(context)
            }
            pingLocalDns(context)
            appendNewLine()
        } else {
            recordStepInfo(
                "\n\n" + getString(context, "r1_sdk_diagnosis_no_network_text"))
        }
    }

    private fun recordStepInfo(result: String) {
        // Lines are dropped when no listener has been set.
        pingListener?.onPingLog(result)
    }


    /**
     *ping 完成时触发回调，获取ping请求的结果信息
     */
    override fun OnNetPingFinished(log: String) {
        // Text arriving through the a_2.a_3 callback joins the same listener stream as the step
        // headings.
        recordStepInfo(log)
    }

    override fun detect(context: Context) {
        pingNetInfo(context)
    }

    fun setOnPingListener(listener: OnPingListener) {
        this.pingListener = listener
    }

    interface OnPingListener {
        fun onPingLog(log: String)
    }
}
