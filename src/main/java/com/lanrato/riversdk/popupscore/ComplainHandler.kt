/*
 * Ends a score chain on the complaint path: badType "1" shows the in-SDK feedback dialog and logs
 * a "complain" click, badType "2" opens badUrl in a browser, and either way the chain is finished
 * so no later handler runs.
 */
package com.lanrato.riversdk.popupscore

import android.app.Activity

import com.lanrato.riversdk.core.score.AppScoreBeanItem
import com.lanrato.riversdk.core.score.view.GameFeedbackDialog
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.eventdata.ScoreEventHolder

class ComplainHandler(private val scoreStar: String) : ScoreHandler {

    override fun handle(activity: Activity, appScoreBean: AppScoreBeanItem, chain: ScoreHandler.Chain) {
        if (appScoreBean.badType == "1") {
            val eventHolder = ScoreEventHolder(
                    appScoreBean,
                    appScoreBean.showInfo,
                    appScoreBean.uiConfig,
                    appScoreBean.eventName,
                    appScoreBean.eventValue,
                    appScoreBean.tcaActionId,
                    appScoreBean.actionCreateId
            )
            //sdk内打开反馈页面
            GameFeedbackDialog(activity, eventHolder, scoreStar).show()
            PopupScoreManager.trackScoreLog(eventHolder, "complain")
        } else if (appScoreBean.badType == "2") {
            WebViewUtil.openBrowser(activity, appScoreBean.badUrl ?: "")
        }
        // Runs right after show() returns, not when the dialog closes, and also for any other
        // badType; finish clears the shared handler list.
        chain.finish()
    }
}
