package com.lanrato.riversdk.utils

import org.json.JSONObject

object MapUtils {

    /** The top-level fields of a JSON object text; JSON null becomes null. Invalid text throws JSONException. */
    @JvmStatic
    fun jsonToMap(json: String): MutableMap<String, Any?> {
        val jsonObject = JSONObject(json)
        val map = HashMap<String, Any?>()
        for (key in jsonObject.keys()) {
            val value = jsonObject.get(key)
            map[key] = if (value == JSONObject.NULL) null else value
        }
        return map
    }

    /** The map as JSON object text; lists become JSON arrays. */
    @JvmStatic
    fun toJson(map: Map<*, *>): String = JSONObject(map).toString()
}
