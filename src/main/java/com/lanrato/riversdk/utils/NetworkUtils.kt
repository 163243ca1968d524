package com.lanrato.riversdk.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.NetworkCapabilities
import java.net.Inet4Address
import java.net.NetworkInterface

/** State and addresses of the device's active network. */
object NetworkUtils {
    private const val NO_IP = "0.0.0.0"

    private fun connectivity(context: Context?): ConnectivityManager? =
        context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

    private fun activeLinkProperties(context: Context?): LinkProperties? {
        val cm = connectivity(context) ?: return null
        return cm.getLinkProperties(cm.activeNetwork ?: return null)
    }

    /** True when the active network can reach the internet. */
    @JvmStatic
    fun isNetworkAvailable(context: Context?): Boolean {
        val cm = connectivity(context) ?: return false
        val capabilities = cm.getNetworkCapabilities(cm.activeNetwork ?: return false) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    /** IPv4 address of the device on the active (Wi-Fi) network, "0.0.0.0" when there is none. */
    @JvmStatic
    fun getLocalIpByWifi(context: Context?): String =
        activeLinkProperties(context)?.linkAddresses
            ?.map { it.address }
            ?.firstOrNull { it is Inet4Address && !it.isLoopbackAddress }
            ?.hostAddress ?: NO_IP

    /** First IPv4 address of any non-loopback interface, "0.0.0.0" when there is none. */
    @JvmStatic
    fun getLocalIpBy3G(): String {
        try {
            for (networkInterface in NetworkInterface.getNetworkInterfaces()) {
                for (address in networkInterface.inetAddresses) {
                    if (address is Inet4Address && !address.isLoopbackAddress) {
                        return address.hostAddress ?: NO_IP
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return NO_IP
    }

    /** IPv4 gateway of the active network's default route, or null. */
    @JvmStatic
    fun getLocalGateway(context: Context?): String? =
        activeLinkProperties(context)?.routes
            ?.firstOrNull { it.isDefaultRoute && it.gateway is Inet4Address }
            ?.gateway?.hostAddress

    /** DNS servers of the active network, empty when there is none. */
    @JvmStatic
    fun getLocalDns(context: Context?): List<String> =
        activeLinkProperties(context)?.dnsServers?.mapNotNull { it.hostAddress } ?: emptyList()
}
