/*
 * Carries network settings: constructor values for trace id, server id, hosts and upload URL, plus
 * mutable ping and timing values that start from the companion defaults.
 */
package com.lanrato.riversdk.core.net.model

import com.lanrato.riversdk.core.base.BaseEntityInterface

data class NetConfig(
    val traceId: String = "",
    val serverId: String = "",
    val hosts: List<String> = emptyList(),
    val uploadUrl: String = ""
) : BaseEntityInterface {

    /**
     * These four are declared in the class body, so data class equals, hashCode, copy and toString
     * leave them out.
     */
    var pingInterval: Float = DEFAULT_PING_INTERVAL
    var pingCount: Int = DEFAULT_PING_COUNT
    var taskInterval: Long = DEFAULT_TASK_INTERVAL
    var uploadInterval: Long = DEFAULT_UPLOAD_INTERVAL

    companion object {
        const val DEFAULT_PING_INTERVAL = 0.2f
        const val DEFAULT_PING_COUNT = 10
        const val DEFAULT_TASK_INTERVAL = 5L
        const val DEFAULT_UPLOAD_INTERVAL = 60L
    }
}
