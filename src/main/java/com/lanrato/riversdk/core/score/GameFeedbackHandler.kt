/*
 * Handles the step keyed by badType: "1" shows a GameFeedbackDialog built with the constructor's
 * scoreStar and logs a "complain" event, and "2" opens badUrl in a browser.
 */
package com.lanrato.riversdk.core.score

import android.app.Activity
import com.lanrato.riversdk.core.score.view.DialogParams
import com.lanrato.riversdk.core.score.view.GameFeedbackDialog
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil

internal class GameFeedbackHandler(private val scoreStar: String) : IScoreHandlerInterface {
    override fun handle(
        activity: Activity,
        appScoreBean: AppScoreBeanItem,
        chain: IScoreHandlerInterface.Chain
    ) {
        if ("1" == appScoreBean.badType) {
            val dialogParams = DialogParams(
                appScoreBean,
                appScoreBean.showInfo,
                appScoreBean.uiConfig,
                appScoreBean.eventName,
                appScoreBean.eventValue,
                appScoreBean.tcaActionId,
                appScoreBean.actionCreateId
            )
            GameFeedbackDialog(activity,dialogParams, scoreStar).show()

            PopupScoreManager.trackEvent(dialogParams,"complain")
        } else if ("2" == appScoreBean.badType) {
            WebViewUtil.openBrowser(activity, appScoreBean.badUrl ?: "")
        }
        // Calls finish rather than proceed, so this step ends the chain: it reports completion and
        // clears the shared handler list, and no later handler runs.
        chain.finish()
    }
}
