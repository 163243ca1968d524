/*
 * Sends the user on to rate the app. popupType, then goodType and goodInApp, choose between an
 * in-app review, a store page, both, or a plain URL, and the chain always proceeds afterwards.
 * Because proceed is used rather than finish, the chain ends through the index check when this
 * handler is last.
 */
package com.lanrato.riversdk.popupscore

import android.app.Activity

import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.score.AppScoreBeanItem
import com.lanrato.riversdk.core.score.rate.RateProcessor
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.eventdata.EventData
import com.lanrato.riversdk.eventdata.ScoreEventHolder
import com.lanrato.riversdk.locale.MarketUtils

class StoreRateHandler : ScoreHandler {
    override fun handle(activity: Activity, appScoreBean: AppScoreBeanItem, chain: ScoreHandler.Chain) {
        // Example: popupType "1", goodType "1", goodInApp "2" opens the store rating only and logs
        // a "store" click. popupType "2" asks for the in-app review only and logs nothing here.
        // Any other popupType opens nothing.
        when (appScoreBean.popupType) {
            "1" -> {
                // goodType "1" rates through a store; goodType "2" opens goodUrl in a browser
                // without a score log; other values do nothing.
                when (appScoreBean.goodType) {
                    "1" -> {
                        // Each rating request carries the bean's event name, value and ids as
                        // EventData, and the platform from SDKInformation selects the store.
                        if (appScoreBean.goodInApp == "1") {
                            //应用内评价，如果失败会走应用商店评价
                            MarketUtils.openStoreRating(activity,
                                    publishStore = SDKInformation.getInstance().getPlatform(),
                                    rateProcessor = RateProcessor.RateProcess.APP_RATE_WITH_STORE_RATE,
                                    packageName = activity.packageName, eventData = EventData(
                                        eventName = appScoreBean.eventName,
                                        eventValue = appScoreBean.eventValue,
                                        tcaActionId = appScoreBean.tcaActionId,
                                        actionCreateId = appScoreBean.actionCreateId
                                    )
                            )
                        } else if (appScoreBean.goodInApp == "2") {
                            //应用商店评价
                            MarketUtils.openStoreRating(activity,
                                    publishStore = SDKInformation.getInstance().getPlatform(),
                                    rateProcessor = RateProcessor.RateProcess.IN_STORE_RATE_ONLY,
                                    packageName = activity.packageName, eventData = EventData(
                                        eventName = appScoreBean.eventName,
                                        eventValue = appScoreBean.eventValue,
                                        tcaActionId = appScoreBean.tcaActionId,
                                        actionCreateId = appScoreBean.actionCreateId
                                    )
                            )
                        }
                        // Logged for every goodType "1" case, including a goodInApp value other
                        // than "1" or "2" for which no store was opened.
                        PopupScoreManager.trackScoreLog(
                                ScoreEventHolder(
                                        appScoreBean,
                                        appScoreBean.showInfo,
                                        appScoreBean.uiConfig,
                                        appScoreBean.eventName,
                                        appScoreBean.eventValue,
                                        appScoreBean.tcaActionId,
                                        appScoreBean.actionCreateId
                                ), button = "store"
                        )
                    }
                    "2" -> {
                        //点击跳转
                        WebViewUtil.openBrowser(activity, appScoreBean.goodUrl)
                    }
                }
            }
            "2" -> {
                // Requests the in-app review alone, with no store fallback, unlike goodInApp "1".
                MarketUtils.openStoreRating(activity,
                        publishStore = SDKInformation.getInstance().getPlatform(),
                        rateProcessor = RateProcessor.RateProcess.IN_APP_RATE_ONLY,
                        packageName = activity.packageName, eventData = EventData(
                            eventName = appScoreBean.eventName,
                            eventValue = appScoreBean.eventValue,
                            tcaActionId = appScoreBean.tcaActionId,
                            actionCreateId = appScoreBean.actionCreateId
                        )
                )
            }
        }

        // Reached on every branch, including unmatched codes; as the last handler its successor's
        // index equals the list size, so the chain's finish listener fires.
        chain.proceed()
    }

}
