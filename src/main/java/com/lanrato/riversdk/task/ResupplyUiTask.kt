package com.lanrato.riversdk.task

import com.lanrato.riversdk.resupply.ResupplyInfo
import com.lanrato.riversdk.resupplytask.BaseResupplyTask

/**
 * A resupply the player asked for; it is not queued again after a failure, the player is asked instead.
 */
class ResupplyUiTask(name: String?, resupplyInfo: ResupplyInfo) : BaseResupplyTask(name, resupplyInfo) {
    override val isRetryable: Boolean = false
}
