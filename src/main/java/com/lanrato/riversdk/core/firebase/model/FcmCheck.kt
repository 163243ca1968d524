/*
 * Names the device and push checks as singleton objects, and maps string keys to them. The lookup
 * returns null for any key not in the map; NotificationPermissions has no string key, so it is
 * never returned by it.
 */
package com.lanrato.riversdk.core.firebase.model

sealed class FcmCheck {

    object NotificationPermissions : FcmCheck()
    object Network : FcmCheck()
    object NotificationBarOpen : FcmCheck()
    object GmsSupport : FcmCheck()
    object BatteryOptimization : FcmCheck()
    object PushServiceConnection : FcmCheck()

    companion object {
        val stringToFcmCheckMap = mapOf(
            "network_env" to Network,
            "notice_switch" to NotificationBarOpen,
            "gms_service" to GmsSupport,
            "battery_optimized" to BatteryOptimization,
            "push_service" to PushServiceConnection
        )

        fun getFcmCheckFromString(string: String): FcmCheck? {
            return stringToFcmCheckMap[string]
        }
    }
}
