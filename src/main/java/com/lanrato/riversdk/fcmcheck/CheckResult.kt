/*
 * Outcome of one FcmCheck, as success or error; only an error carries isGuide, later mapped to a
 * status string.
 */
package com.lanrato.riversdk.fcmcheck

sealed class CheckResult {
    data class Success(
        val check: FcmCheck,
        val type: String,
        val description: String
    ) : CheckResult()

    data class Error(
        val check: FcmCheck,
        val type: String,
        val description: String,
        val isGuide: Boolean
    ) : CheckResult()
}
