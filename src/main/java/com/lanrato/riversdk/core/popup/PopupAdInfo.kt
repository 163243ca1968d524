package com.lanrato.riversdk.core.popup

/**
 * One ad of a popup config; it is shown only between adStartTime and adEndTime (epoch ms).
 */
data class PopupAdInfo(
    val popupId: Long = 0,
    val eventName: String? = null,
    val tcaActionId: String? = null,
    val adStartTime: Long = 0,
    val adEndTime: Long = 0,
    // Page loading limit in ms; 0 means no limit.
    val timeout: Long = 0,
    val deepLinkId: String? = null
)
