/*
 * Walks a shared handler list by index. Each proceed runs the handler at its index with a new link
 * for index + 1, and reaching the end or calling finish reports onFinish to the shared
 * ChainStatus.
 */
package com.lanrato.riversdk.core.score

import android.app.Activity

internal class RealScoreChain(
    private val activity: Activity,
    private val appScoreBean: AppScoreBeanItem,
    private val handlers: MutableList<IScoreHandlerInterface>,
    private val index: Int,
    private val chainStatus: ChainStatus? = null
) : IScoreHandlerInterface.Chain {
    override fun proceed() {
        if (index >= handlers.size) {
            chainStatus?.onFinish()
            return
        }

        val chain = RealScoreChain(activity, appScoreBean, handlers, index + 1, chainStatus)
        val handler = handlers[index]
        handler.handle(activity, appScoreBean, chain)
    }

    override fun addHandler(handler: IScoreHandlerInterface) {
        this.handlers.add(handler) // 添加Handler
    }

    override fun finish() {
        chainStatus?.onFinish()
        // Clearing the shared list means any later proceed on any link lands past the end and
        // reports onFinish again.
        this.handlers.clear() // 清空Handler
    }

    interface ChainStatus{
        fun onFinish()
    }
}
