/*
 * Describes one popup trigger: the action id, event name and value, an optional popup config, and
 * mutable close and loading-timeout settings. Equality and hashing use only the four constructor
 * values, so changing isNotAllowClose or loadingTimeout does not affect map or set lookups.
 * extParams builds a new map with the deep link id taken from the config's ad list.
 * watchDogTimeout falls back to the PopupManager default when loadingTimeout is 0; otherwise it
 * multiplies loadingTimeout by PopupManager.DEFAULT_SCALE and converts the result to Long.
 */
package com.lanrato.riversdk.core.popup

import com.lanrato.riversdk.core.base.BaseEntityInterface
import com.lanrato.riversdk.popup2.PopupManager

/**
 * 触发弹窗信息
 * @param eventName 弹窗事件名称
 * @param eventValue 弹窗事件值
 * @param tcaActionId tca_tag id
 * @param config 弹窗config
 * */
data class TriggerPopupInfo(
    val tcaActionId: String,
    val eventName: String,
    val eventValue: String?,
    val config: PopupConfig?,
):BaseEntityInterface {
    //是否不允行关闭页面
    var isNotAllowClose:Boolean = false
    //loading超时时长
    var loadingTimeout:Long = 0

    /**
     * Walks the whole ad list and keeps only the last entry's deepLinkId, with null turned into
     * empty. For example, ids "a" then null give "". A null config or a null or empty list also
     * gives "".
     */
    private fun getDeepLinkId(): String {
        if (config?.adInfoList.isNullOrEmpty()) {
            return ""
        }
        var deepLinkId = ""
        config!!.adInfoList!!.forEachIndexed { index, adInfo ->
            deepLinkId = adInfo.deepLinkId ?: ""
        }

        return deepLinkId
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TriggerPopupInfo) return false

        if (eventName != other.eventName) return false
        if (eventValue != other.eventValue) return false
        if (tcaActionId != other.tcaActionId) return false
        if (config != other.config) return false

        return true
    }

    /**
     * Hashes the same four fields that equals compares, so equal objects get equal hash codes.
     */
    override fun hashCode(): Int {
        var result = eventName.hashCode()
        result = 31 * result + (eventValue?.hashCode() ?: 0)
        result = 31 * result + tcaActionId.hashCode()
        result = 31 * result + (config?.hashCode() ?: 0)
        return result
    }

    /**
     * A fresh map is built on every read, so changes made to the returned map are not kept. The
     * deepLinkId key is present only when the id is not empty.
     */
    val extParams: MutableMap<String, Any?> get() {
        val extParams = mutableMapOf<String, Any?>()

        val deepLinkId = getDeepLinkId()
        if(deepLinkId.isNotEmpty()){
            extParams["deepLinkId"] = deepLinkId
        }

        return extParams
    }

    /**
     * 获取超时时长
     * */
    val watchDogTimeout get() = if(loadingTimeout == 0L) PopupManager.DEFAULT_WATCHDOG_TIMEOUT else (loadingTimeout * PopupManager.DEFAULT_SCALE).toLong()

    override fun toString(): String {
        return "TriggerPopupInfo(eventName='$eventName', eventValue='$eventValue', tcaActionId='$tcaActionId', loadingTimeout='$loadingTimeout', config=$config)"
    }
}
