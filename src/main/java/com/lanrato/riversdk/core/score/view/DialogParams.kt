/*
 * Bundles nullable content, show info and UI config with four nullable event strings, which the
 * constructor takes as plain parameters rather than properties.
 */
package com.lanrato.riversdk.core.score.view

import com.lanrato.riversdk.core.score.AppScoreBeanItem
import com.lanrato.riversdk.core.score.ShowInfo
import com.lanrato.riversdk.core.score.UiConfig

class DialogParams(var content: AppScoreBeanItem?, var showInfo: ShowInfo?, var uiConfig: UiConfig?, eventName: String?, eventValue: String?, tcaActionId: String?, actionCreateId: String?) {
    var eventName: String? = null
    var eventValue: String? = null
    /**
     * tca action id
     */
    var tcaActionId: String? = null
    var actionCreateId: String? = null

    /**
     * Runs after the property initializers, so the passed values replace their null defaults and
     * stay mutable.
     */
    init {
        this.eventName = eventName
        this.eventValue = eventValue
        this.tcaActionId = tcaActionId
        this.actionCreateId = actionCreateId
    }

}
