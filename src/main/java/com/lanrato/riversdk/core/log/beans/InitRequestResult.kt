package com.lanrato.riversdk.core.log.beans

/**
 * The work order a diagnosis log is uploaded for, as the web page hands it over.
 */
data class InitRequestResult(
    val uploadRelateId: String,
    val uploadId: String,
    val token: String
)
