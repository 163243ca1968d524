/*
 * Forwards tagged messages to LogHelper at debug level.
 */
package com.lanrato.riversdk.logging

import com.lanrato.riversdk.common.log.LogHelper

object SdkLogger {
    @JvmStatic
    fun log(tag: String, msg: String) {
        LogHelper.d(tag, msg)
    }
}
