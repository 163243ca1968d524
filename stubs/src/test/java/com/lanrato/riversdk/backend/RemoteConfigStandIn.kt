package com.lanrato.riversdk.backend

import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

/**
 * Stands in for the Firebase Remote Config server, which is not to be had: it holds the parameter values the run
 * publishes and answers the client's fetch (remoteconfig/fetch on the backend stand-in's server, host
 * remoteconfig.static-one.example) with the values held at that moment.
 */
object RemoteConfigStandIn {

    /** Published parameter values, by key. */
    val values = ConcurrentHashMap<String, String>()

    fun reply(path: String): JSONObject? = if (path != "remoteconfig/fetch") null else
        JSONObject().put("entries", JSONObject(values.toMap())).put("state", if (values.isEmpty()) "NO_TEMPLATE" else "UPDATE")
}
