package com.lanrato.riversdk.upgrade

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.net.host.dr.model.HostInfo
import com.lanrato.riversdk.sign.SignUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Reads host-upgrade data, from the server's answer or Remote Config: {"hosts": "<JSON array text of
 * {host, priority}>", "sign": MD5 of the hosts text followed by the sign key}. Priority -1 marks the brand host.
 */
class HostUpgrader {

    /** The hosts in the data, or an empty list when it is missing, unsigned or malformed. */
    fun parseHosts(source: Any?, signKey: String): List<HostInfo> {
        val data = when (source) {
            is JSONObject -> source
            is String -> try {
                JSONObject(source)
            } catch (e: JSONException) {
                null
            }
            // Remote Config holds the server's answer under the same keys.
            is FirebaseRemoteConfig -> JSONObject().put("hosts", source.getString("hosts")).put("sign", source.getString("sign"))
            else -> null
        }
        if (data == null) {
            LogHelper.w(TAG, "parseHosts, unsupported source: $source")
            return emptyList()
        }
        val hostsText = data.optString("hosts")
        if (hostsText.isEmpty() || SignUtils.sign(hostsText + signKey) != data.optString("sign")) {
            LogHelper.w(TAG, "parseHosts, hosts missing or sign mismatch")
            return emptyList()
        }
        return try {
            val array = JSONArray(hostsText)
            (0 until array.length()).map {
                val item = array.optJSONObject(it) ?: JSONObject()
                HostInfo(item.optInt("priority"), item.optString("host"))
            }
        } catch (e: JSONException) {
            LogHelper.w(TAG, "parseHosts, hosts not a JSON array: $e")
            emptyList()
        }
    }

    companion object {
        private const val TAG = "HostUpgrader"
    }
}
