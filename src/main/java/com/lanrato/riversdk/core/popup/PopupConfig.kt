package com.lanrato.riversdk.core.popup

import com.google.gson.annotations.SerializedName
import com.lanrato.riversdk.constants.SdkKeys

/**
 * Popup settings delivered as JSON in the sdkPopup action data and read with Gson.
 */
data class PopupConfig(
    var popupLink: String = "",
    val isTcaMode: Boolean = false,
    val maxTimesInDay: Int = 100,
    // Seconds after showing before the popup closes itself; 0 keeps it open.
    val autoDismiss: Int = 0,
    // 1 makes a user's "hide for n days" apply to every popup, otherwise only to its own action.
    val hideGlobal: Int = 1,
    @SerializedName(SdkKeys.AD_LIST)
    val adInfoList: List<PopupAdInfo>? = null
) {
    fun hideWithinDaysGlobal(): Boolean = hideGlobal == 1
}
