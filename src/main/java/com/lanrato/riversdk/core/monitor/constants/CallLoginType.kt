package com.lanrato.riversdk.core.monitor.constants

import com.lanrato.riversdk.core.login.model.UserType

/**
 * Login type value sent with tracking events.
 */
object CallLoginType {

    @JvmStatic
    fun get(userType: UserType?): String = userType?.name ?: ""
}
