/*
 * Immutable holder of an optional event name, value and two action ids, all null by default.
 */
package com.lanrato.riversdk.core.score.view

data class EventData(
    val eventName: String? = null,
    val eventValue: String? = null,
    /**
     * tca action id
     */
    val tcaActionId: String? = null,
    /**
     * 创建actionId 的key
     */
    val actionCreateId: String? = null
)
