/*
 * Mutable holder that pairs a score item, its show info and UI config with an event name, value
 * and two action IDs.
 */
package com.lanrato.riversdk.eventdata

import com.lanrato.riversdk.core.score.AppScoreBeanItem
import com.lanrato.riversdk.core.score.ShowInfo
import com.lanrato.riversdk.core.score.UiConfig

class ScoreEventHolder(
    var content: AppScoreBeanItem?,
    var showInfo: ShowInfo?,
    var uiConfig: UiConfig?,
    var eventName:String?,
    var eventValue:String?,
    var tcaActionId:String?,
    var actionCreateId:String?)
