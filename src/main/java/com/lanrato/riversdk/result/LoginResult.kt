/*
 * Specializes ApiResultInfo to a string-map payload, such as the parameters passed on login
 * success.
 */
package com.lanrato.riversdk.result

class LoginResult : ApiResultInfo<Map<String, String>> {
    constructor(
        code: Int,
        msg: String,
        params: Map<String, String>?,
        netError: Boolean = false
    ) : super(code, msg, netError, params)

    /**
     * Leaves params null; ContinuationCallback uses this form for both error and failure results.
     */
    constructor(code: Int, msg: String, netError: Boolean = false) : this(code, msg, null, netError)
}
