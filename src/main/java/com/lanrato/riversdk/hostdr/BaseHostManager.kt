package com.lanrato.riversdk.hostdr

import com.lanrato.riversdk.callback.ResultCallback
import com.lanrato.riversdk.core.net.host.dr.model.HostInfo
import org.json.JSONObject

/**
 * A build's host setup for HostDRManager: domain names by function number, default and static
 * hosts, and the host-upgrade request.
 */
interface BaseHostManager {

    /** Domain prefixes the API hosts are built from. */
    fun getDomains(): List<String>

    /** Domain prefixes the brand web hosts are built from. */
    fun getFallbackDomains(): List<String>

    /** Brand SLD used when the settings give none. */
    fun getGameTag(): String

    /** API host used when no other host is known. */
    fun getDefaultHost(): String

    /** Key the host-upgrade data is signed with. */
    fun getSignKey(): String

    /** Fills the default API hosts (keyed by host) and the static hosts. */
    fun registerHosts(apiHostInfos: MutableMap<String, HostInfo>, staticHosts: MutableSet<String>)

    /** Brand TLD used when the settings give none. */
    fun getTopLevelDomain(): String

    /** Function number of a domain prefix, -1 when unknown. */
    fun getDomainFunction(domain: String?): Int

    /** Domain prefix of a function number, empty when unknown. */
    fun getFunctionName(function: Int): String

    /** True when the function and path are served on the brand host. */
    fun isExemptPath(domainFunction: Int, path: String?): Boolean

    /** Asks the server for a new host list; the callback gets the reply's data object. */
    fun upgradeHost(sld: String?, callback: ResultCallback<JSONObject?>)
}
