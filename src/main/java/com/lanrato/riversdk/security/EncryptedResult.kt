package com.lanrato.riversdk.security

/**
 * Request params after filtering; encrypted defaults false, headers null.
 */
data class EncryptedResult constructor(
    val encrypted: Boolean = false,
    val params: Map<String, String>,
    val headers: Map<String, String>? = null
)
