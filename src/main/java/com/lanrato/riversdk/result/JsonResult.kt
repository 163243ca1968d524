/*
 * Specializes ApiResultInfo to a JSONObject payload.
 */
package com.lanrato.riversdk.result

import org.json.JSONObject

class JsonResult : ApiResultInfo<JSONObject> {
    /**
     * Unlike in the base class, data comes before netError here, and netError defaults to false.
     */
    constructor(code: Int, msg: String, data: JSONObject?, netError: Boolean = false) : super(
        code,
        msg,
        netError,
        data
    )

    /**
     * Used for results without a payload, leaving data null.
     */
    constructor(code: Int, msg: String, netError: Boolean = false) : this(code, msg, null, netError)
}
