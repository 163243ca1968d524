/*
 * Contract for one step of a score chain; each handler receives the chain positioned just after
 * itself.
 */
package com.lanrato.riversdk.popupscore

import android.app.Activity

import com.lanrato.riversdk.core.score.AppScoreBeanItem

interface ScoreHandler {
    fun handle(activity: Activity, appScoreBean: AppScoreBeanItem, chain: Chain)

    interface Chain {
        fun proceed()
        fun finish()
        fun addHandler(handler: ScoreHandler)
    }
}
