/*
 * Adjusts the Robolectric connectivity shadow so the current active network reports internet
 * capability and loopback-only link properties. install relies on Robolectric already providing an
 * active network, and the !! throws if there is none.
 */
package com.lanrato.riversdk.latency

import android.content.Context
import android.net.ConnectivityManager
import android.net.IpPrefix
import android.net.LinkProperties
import android.net.NetworkCapabilities
import android.net.RouteInfo
import java.net.InetAddress
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Gives the device an internet-capable active network whose gateway and DNS servers are loopback. */
object LoopbackNetwork {
    fun install() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetwork!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(network, capabilities)
        val loopback = InetAddress.getByName("127.0.0.1")
        val properties = LinkProperties()
        properties.interfaceName = "lo"
        properties.setDnsServers(listOf(loopback))
        properties.addRoute(RouteInfo(IpPrefix(InetAddress.getByName("0.0.0.0"), 0), loopback, "lo"))
        shadowOf(cm).setLinkProperties(network, properties)
    }
}
