package com.lanrato.riversdk.core.cloudsettings

/**
 * @Description: Facebook登录云设置
 */
data class FacebookSettings(
    var fbAppId: String?,
    var clientToken: String?,
    var fbLoginType: Int,
)
