package com.lanrato.riversdk.resupply

import org.json.JSONObject

/**
 * The server's answer to a resupply request. Code 1 is success.
 */
class ResupplyResult(val code: Int, val message: String?, val data: JSONObject?) {
    val isSuccess: Boolean
        get() = code == 1
}
