/*
 * Extension functions that turn checks into display text and check results into DetectEntity
 * records. Display text is read from string resources by name, one popup-content and one name
 * resource per check, so each of those functions needs a Context.
 */
package com.lanrato.riversdk.fcmcheck

import android.content.Context
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.constants.StatusValues
import com.lanrato.riversdk.core.firebase.model.DetectEntity

/**
 * Returns the key that getFcmCheckFromString accepts, so reading it back gives the same check.
 */
fun FcmCheck.toType(): String {
    // This is a reverse lookup over the map. A check without a key gives "".
    return FcmCheck.stringToFcmCheckMap.entries.find { it.value == this }?.key ?: ""
}

/**
 * The when has no else branch, so adding an FcmCheck subtype fails to compile until a resource
 * name is added here and in toName.
 */
fun FcmCheck.toDescription(context: Context): String {
    return when (this) {
        FcmCheck.NetworkEnvCheck -> ResourceUtils.getString(context, "r1_sdk_network_env_popup_content")
        FcmCheck.NoticePermCheck -> ResourceUtils.getString(context, "r1_sdk_notice_perm_popup_content")
        FcmCheck.NoticeSwitchCheck -> ResourceUtils.getString(context, "r1_sdk_notice_switch_popup_content")
        FcmCheck.GmsServiceCheck -> ResourceUtils.getString(context, "r1_sdk_gms_service_popup_content")
        FcmCheck.BatteryCheck -> ResourceUtils.getString(context, "r1_sdk_battery_optimized_popup_content")
        FcmCheck.PushServiceCheck -> ResourceUtils.getString(context, "r1_sdk_push_service_popup_content")
    }
}

fun FcmCheck.toName(context: Context): String {
    return when (this) {
        FcmCheck.NetworkEnvCheck -> ResourceUtils.getString(context, "r1_sdk_network_env_name")
        FcmCheck.NoticePermCheck -> ResourceUtils.getString(context, "r1_sdk_notice_perm_name")
        FcmCheck.NoticeSwitchCheck -> ResourceUtils.getString(context, "r1_sdk_notice_switch_name")
        FcmCheck.GmsServiceCheck -> ResourceUtils.getString(context, "r1_sdk_gms_service_name")
        FcmCheck.BatteryCheck -> ResourceUtils.getString(context, "r1_sdk_battery_optimized_name")
        FcmCheck.PushServiceCheck -> ResourceUtils.getString(context, "r1_sdk_push_service_name")
    }
}

/**
 * Arguments are positional: the check's map key, the result's own type, a status, the description
 * and a guide flag. A Success is always ON with guide OFF, while an Error is OFF, with guide ON
 * only when isGuide is true.
 */
fun CheckResult.toDetectEntity(): DetectEntity {
    return when (this) {
        is CheckResult.Success -> DetectEntity(
            this.check.toType(),
            this.type,
            StatusValues.ON,
            this.description,
            StatusValues.OFF
        )
        is CheckResult.Error -> DetectEntity(
            this.check.toType(),
            this.type,
            StatusValues.OFF,
            this.description,
            if (this.isGuide) StatusValues.ON else StatusValues.OFF
        )
    }
}
