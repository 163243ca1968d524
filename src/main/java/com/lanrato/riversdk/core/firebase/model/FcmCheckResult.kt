/*
 * Outcome of one FcmCheck. Both cases carry a type and a description, and Error also carries an
 * isGuide flag.
 */
package com.lanrato.riversdk.core.firebase.model

sealed class FcmCheckResult {

    data class Success(val check: FcmCheck, val type: String, val description: String) : FcmCheckResult()
    data class Error(
        val check: FcmCheck,
        val type: String,
        val description: String,
        val isGuide: Boolean
    ) : FcmCheckResult()

}
