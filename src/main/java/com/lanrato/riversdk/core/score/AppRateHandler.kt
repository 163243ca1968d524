/*
 * Acts as a chain step that routes a score item to the app market or a browser by comparing its
 * string codes. popupType "1" with goodType "1" opens the market through MarketManager, with the
 * rate process picked by goodInApp, and then logs a "store" event. goodType "2" opens goodUrl in a
 * browser, and popupType "2" opens the market with IN_APP_RATE_ONLY. Whichever branch runs, or
 * none, the chain is advanced afterwards.
 */
package com.lanrato.riversdk.core.score

import android.app.Activity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.score.rate.RateProcessor
import com.lanrato.riversdk.core.score.view.DialogParams
import com.lanrato.riversdk.core.score.view.EventData
import com.lanrato.riversdk.core.util.MarketManager
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil

internal class AppRateHandler : IScoreHandlerInterface{
    override fun handle(activity: Activity, appScoreBean: AppScoreBeanItem, chain: IScoreHandlerInterface.Chain) {
        // Codes are compared with the literal on the left, so a null popupType matches neither
        // branch and only the final proceed runs.
        if ("1" == appScoreBean.popupType) {
            if ("1" == appScoreBean.goodType) {
                // goodInApp "1" gives APP_RATE_WITH_STORE_RATE and "2" gives IN_STORE_RATE_ONLY;
                // any other value opens nothing but still reaches the "store" tracking call below,
                // which sits outside these checks.
                if ("1" == appScoreBean.goodInApp) {
                    MarketManager.openMarket(
                        activity,
                        SDKInformation.getInstance().x(),
                        RateProcessor.RateProcess.APP_RATE_WITH_STORE_RATE,
                        activity.packageName,
                        EventData(
                            appScoreBean.eventName,
                            appScoreBean.eventValue,
                            appScoreBean.tcaActionId,
                            appScoreBean.actionCreateId
                        )
                    )
                } else if ("2" == appScoreBean.goodInApp) {
                    MarketManager.openMarket(
                        activity,
                        SDKInformation.getInstance().x(),
                        RateProcessor.RateProcess.IN_STORE_RATE_ONLY,
                        activity.packageName,
                        EventData(
                            appScoreBean.eventName,
                            appScoreBean.eventValue,
                            appScoreBean.tcaActionId,
                            appScoreBean.actionCreateId
                        )
                    )
                }
                PopupScoreManager.trackEvent(
                    DialogParams(
                        appScoreBean, appScoreBean.showInfo, appScoreBean.uiConfig,
                        appScoreBean.eventName, appScoreBean.eventValue,
                        appScoreBean.tcaActionId, appScoreBean.actionCreateId
                    ), "store"
                )
            } else if ("2" == appScoreBean.goodType) {
                WebViewUtil.openBrowser(activity, appScoreBean.goodUrl)
            }
        }
        else if ("2" == appScoreBean.popupType) {
            MarketManager.openMarket(
                activity,
                SDKInformation.getInstance().x(),
                RateProcessor.RateProcess.IN_APP_RATE_ONLY,
                activity.getPackageName(),
                EventData(
                    appScoreBean.eventName,
                    appScoreBean.eventValue,
                    appScoreBean.tcaActionId,
                    appScoreBean.actionCreateId
                )
            )
        }
        // proceed runs the next handler in the shared list; when this is the last one, the chain
        // reports its finish instead.
        chain.proceed()
    }
}
