package com.lanrato.riversdk.core.cloudsettings

/**
 * @Description: Twitter登录云设置
 */
data class TwitterSettings(
    var consumerKey: String?,
    var consumerSecret: String?,
    var twLoginType: Int,
)
