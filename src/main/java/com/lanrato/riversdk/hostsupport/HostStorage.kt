/*
 * Keeps the API host list as a JSON array of HostInfo, and the brand host as a plain string, in
 * one preferences file. Both are read and written with the context from RiverSDKApplicationProxy.
 * loadApiHosts turns the array back into a map keyed by host. saveApiHosts replaces the stored
 * list with whatever collection it gets.
 */
package com.lanrato.riversdk.hostsupport

import com.google.gson.reflect.TypeToken
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.net.host.dr.model.HostInfo
import com.lanrato.riversdk.util.GsonProvider
import com.lanrato.riversdk.utils.PrefsUtils

/** Keeps the API host list and the brand host in SharedPreferences across starts. */
class HostStorage {

    /** The stored API hosts keyed by host, in stored order; empty when none are stored. */
    fun loadApiHosts(): Map<String, HostInfo> {
        val json = PrefsUtils.getString(RiverSDKApplicationProxy.getContext(), FILE, KEY_API_HOSTS, "")
        // An empty string means no list has been saved yet.
        if (json.isEmpty()) {
            return emptyMap()
        }
        // Gson reports malformed JSON as a RuntimeException subtype, so a corrupt entry gives an
        // empty map instead of a crash.
        val hosts: List<HostInfo> = try {
            GsonProvider.getGson().fromJson(json, object : TypeToken<List<HostInfo>>() {}.type)
        } catch (e: RuntimeException) {
            LogHelper.w(TAG, "stored hosts unreadable: $e")
            return emptyMap()
        }
        val map = LinkedHashMap<String, HostInfo>()
        // LinkedHashMap keeps the stored order. When two entries share a host, the later value
        // wins, but the key keeps its first position.
        for (info in hosts) {
            map[info.host] = info
        }
        return map
    }

    fun saveApiHosts(hostInfos: Collection<HostInfo>) {
        // Copied into an ArrayList so Gson writes a JSON array that loadApiHosts can read back as
        // List<HostInfo>.
        val json = GsonProvider.getGson().toJson(ArrayList(hostInfos))
        PrefsUtils.putString(RiverSDKApplicationProxy.getContext(), FILE, KEY_API_HOSTS, json)
    }

    /**
     * Empty when no brand host has been saved.
     */
    fun loadBrandHost(): String =
        PrefsUtils.getString(RiverSDKApplicationProxy.getContext(), FILE, KEY_BRAND_HOST, "")

    fun saveBrandHost(host: String) {
        PrefsUtils.putString(RiverSDKApplicationProxy.getContext(), FILE, KEY_BRAND_HOST, host)
    }

    companion object {
        private const val TAG = "HostStorage"
        private const val FILE = "RIVERSDK_HOST_STORAGE"
        private const val KEY_API_HOSTS = "api_hosts"
        private const val KEY_BRAND_HOST = "brand_host"
    }
}
