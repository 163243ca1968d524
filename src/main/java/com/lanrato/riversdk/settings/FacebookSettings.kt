/*
 * Holds the Facebook app ID, client token and a login type value.
 */
package com.lanrato.riversdk.settings

data class FacebookSettings(
    var fbAppId: String?,
    var clientToken: String?,
    var fbLoginType: Int,
)
