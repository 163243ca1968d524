/*
 * Carries a binding's type, status and nickname, each nullable, defaulting to null.
 */
package com.lanrato.riversdk.global.login.model

data class PlatBindInfo(
    val bind_type: String? = null,
    val bind_status : String?= null,
    val nick_name:String? = null
)
