/*
 * Walks a shared, growable handler list. Each proceed builds a successor chain one index ahead and
 * hands it to the current handler. That handler then proceeds, finishes, or appends a handler
 * before proceeding.
 */
package com.lanrato.riversdk.popupscore

import android.app.Activity

import com.lanrato.riversdk.core.score.AppScoreBeanItem

class HandlerChain(
    private val activity: Activity,
    private val appScoreBean: AppScoreBeanItem,
    private val handlers: MutableList<ScoreHandler>,
    private val index: Int,
    private val chainStatus: ChainFinishListener? = null
) : ScoreHandler.Chain {
    override fun addHandler(handler: ScoreHandler) {
        handlers.add(handler)
    }

    override fun finish() {
        chainStatus?.onFinish()
        handlers.clear()
    }

    override fun proceed() {
        //全部执行完毕后结束调用
        if (index >= handlers.size) {
            chainStatus?.onFinish()
            return
        }
        HandlerChain(
                activity,
                appScoreBean,
                handlers,
                index + 1,
                chainStatus
        ).let {
            handlers[index].handle(activity, appScoreBean, it)
        }

    }

    interface ChainFinishListener {
        fun onFinish()
    }
}
