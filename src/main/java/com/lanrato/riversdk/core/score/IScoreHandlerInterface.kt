/*
 * Defines a chain of score steps: each handler receives the item plus a Chain it can continue,
 * extend or end.
 */
package com.lanrato.riversdk.core.score

import android.app.Activity

internal interface IScoreHandlerInterface {

    fun handle(activity: Activity, appScoreBean: AppScoreBeanItem, chain: Chain)

    interface Chain {
        fun proceed()

        fun addHandler(handler: IScoreHandlerInterface)

        fun finish()
    }
}
