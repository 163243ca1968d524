package com.lanrato.riversdk.popup3

import com.lanrato.riversdk.core.monitor.RiverDataMonitor

/**
 * 弹窗打点
 */
class PopupTracker {

    companion object {
        /**
         * Every popup event is sent under this one type, and the second argument to trackEvent
         * tells the events apart.
         */
        private const val eventType = "custom_popup_window"

        /***
         * 预加载弹窗事件
         * @param popupIds 弹窗配置项ID 多个以逗号分隔
         * @param popupEvent 弹窗触发事件
         * @param popupEventValue 弹窗触发事件值
         * @param popupTcaActionId 弹窗TCA
         * @param extra 扩展字段
         */
        fun trackPreloadWindow(
            popupIds: String,
            popupEvent: String,
            popupEventValue: String?,
            popupTcaActionId: String,
            extra: MutableMap<String, Any?>? = null
        ) {
            // A supplied extra map is filled in place, so the caller's map gains these keys. Any
            // of its entries with the same names are overwritten.
            val reportMap: MutableMap<String, Any?> = extra ?: HashMap(8)
            reportMap["popupEvent"] = popupEvent
            reportMap["popupEventValue"] = popupEventValue
            reportMap["popupTcaActionId"] = popupTcaActionId
            reportMap["popupIds"] = popupIds

            RiverDataMonitor.getInstance().trackEvent(eventType, "preload_window", reportMap)
        }

        /***
         * 显示弹窗打点
         * @param loadingTime 弹窗预加载时长
         * @param showingTime 弹窗停留时长
         * @param popupIds 弹窗配置项ID 多个以逗号分隔
         * @param eventName 弹窗触发事件
         * @param eventValue 弹窗触发事件值
         * @param tcaActionId 弹窗TCA 多个以逗号分隔
         * @param extra 扩展字段
         */
        fun trackShowWindow(
            loadingTime: Long,
            showingTime: Long,
            popupIds: String,
            eventName: String,
            eventValue: String?,
            tcaActionId: String,
            extra: MutableMap<String, Any?>? = null
        ) {
            // Both durations are reported as strings, for example 1500L is sent as "1500".
            val popupEventBundle: MutableMap<String, Any?> = extra ?: HashMap(8)
            popupEventBundle["popupEvent"] = eventName
            popupEventBundle["popupTcaActionId"] = tcaActionId
            popupEventBundle["popupEventValue"] = eventValue
            popupEventBundle["popupLoadingTime"] = loadingTime.toString()
            popupEventBundle["popupShowingTime"] = showingTime.toString()
            popupEventBundle["popupIds"] = popupIds

            RiverDataMonitor.getInstance().trackEvent(eventType, "show_window", popupEventBundle)
        }

        /**
         * 用戶点击又不提醒打点
         * @param days  弹窗隐藏天数
         * @param popupIds  弹窗配置项ID 多个以逗号分隔
         * @param popupEvent  弹窗触发事件
         * @param tcaActionId  弹窗TCA
         * @param showTimesInADay  天内最多弹出窗数
         * @param extra 扩展字段
         */
        fun trackUserSetHideDays(
            days: String,
            popupIds: String,
            popupEvent: String,
            tcaActionId: String,
            showTimesInADay: Int,
            extra: MutableMap<String, Any?>? = null
        ) {
            // The hide-day fields use snake_case keys, unlike the camelCase popup keys in the
            // other events, so anything reading them must match each spelling.
            val data: MutableMap<String, Any?> = extra ?: HashMap(8)
            // Only days is already a string; the count is converted here, so 3 is sent as "3".
            data["show_times_in_a_day"] = showTimesInADay.toString()
            data["hide_days"] = days
            data["popupIds"] = popupIds
            data["popupEvent"] = popupEvent
            data["popupTcaActionId"] = tcaActionId
            RiverDataMonitor.getInstance().trackEvent(eventType, "within_days_hide", data)
        }

        /***
         * 显示弹窗失败事件
         * @param popupIds 弹窗ID 多个以逗号分隔
         * @param eventName 弹窗触发事件
         * @param eventValue 弹窗触发事件值
         * @param tcaActionId 弹窗TCA 多个以逗号分隔
         * @param code 错误码
         * @param msg 错误信息
         * @param extra 扩展字段
         */
        fun trackPopupShowFailed(
            popupIds: String,
            eventName: String,
            eventValue: String?,
            tcaActionId: String,
            code: Int,
            msg: String,
            extra: MutableMap<String, Any?>? = null
        ) {
            // The error code is sent as a string, for example 404 becomes "404", beside the raw
            // message.
            val popupEventBundle: MutableMap<String, Any?> = extra ?: HashMap(8)
            popupEventBundle["popupEvent"] = eventName
            popupEventBundle["popupTcaActionId"] = tcaActionId
            popupEventBundle["popupEventValue"] = eventValue
            popupEventBundle["popupIds"] = popupIds
            popupEventBundle["errorCode"] = code.toString()
            popupEventBundle["msg"] = msg

            RiverDataMonitor.getInstance().trackEvent(eventType, "show_failed", popupEventBundle)
        }

        /***
         * 关闭弹窗事件
         * @param popupIds 弹窗ID 多个以逗号分隔
         * @param popupEvent 弹窗触发事件
         * @param popupEventValue 弹窗触发事件值
         * @param popupTcaActionId 弹窗TCA
         * @param extra 扩展字段
         */
        fun trackPopupClose(
            popupIds: String,
            popupEvent: String,
            popupEventValue: String?,
            popupTcaActionId: String,
            extra: MutableMap<String, Any?>? = null
        ) {

            val reportMap: MutableMap<String, Any?> = extra ?: HashMap(8)
            reportMap["popupEvent"] = popupEvent
            reportMap["popupEventValue"] = popupEventValue
            reportMap["popupTcaActionId"] = popupTcaActionId
            reportMap["popupIds"] = popupIds
            RiverDataMonitor.getInstance().trackEvent(eventType, "close_window", reportMap)
        }

        /**
         * The map is passed through unchanged. None of the popup fields set by the other methods
         * are added here.
         */
        fun trackNotifyVisit(reportMap: Map<String, Any>) {
            RiverDataMonitor.getInstance().trackEvent(eventType, "visit", reportMap)
        }

    }

}
