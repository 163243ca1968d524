/*
 * Six singleton checks form a closed set, and the companion map gives each a string key, read from
 * key to check here and from check to key by toType.
 */
package com.lanrato.riversdk.fcmcheck

sealed class FcmCheck {
    object NetworkEnvCheck : FcmCheck()
    object NoticePermCheck : FcmCheck()
    object NoticeSwitchCheck : FcmCheck()
    object GmsServiceCheck : FcmCheck()
    object BatteryCheck : FcmCheck()
    object PushServiceCheck : FcmCheck()

    companion object {
        val stringToFcmCheckMap = mapOf(
            "network_env" to NetworkEnvCheck,
            "notice_perm" to NoticePermCheck,
            "notice_switch" to NoticeSwitchCheck,
            "gms_service" to GmsServiceCheck,
            "battery_optimized" to BatteryCheck,
            "push_service" to PushServiceCheck
        )

        /**
         * An unknown key, including one in a different letter case, returns null.
         */
        fun getFcmCheckFromString(string: String): FcmCheck? = stringToFcmCheckMap[string]
    }
}
