/*
 * Shows the SDK score dialog as a chain step and leaves the chain waiting until the user acts.
 * Cancel ends the chain, while confirm appends the handler the dialog returns and runs it next.
 */
package com.lanrato.riversdk.core.score

import android.app.Activity
import com.lanrato.riversdk.core.score.view.DialogParams
import com.lanrato.riversdk.core.score.view.PopupScoreDialog

internal class PopupScoreHandler : IScoreHandlerInterface {
    private var mChain: IScoreHandlerInterface.Chain? = null

    override fun handle(activity: Activity, appScoreBean: AppScoreBeanItem, chain: IScoreHandlerInterface.Chain) {
        // Kept in a field because the listener callbacks fire later; the stored chain already
        // points one past this handler.
        mChain = chain
        val mDefaultDialog =
            PopupScoreDialog (
                activity,
                DialogParams (
                    appScoreBean, appScoreBean.showInfo, appScoreBean.uiConfig,
                    appScoreBean.eventName, appScoreBean.eventValue,
                    appScoreBean.tcaActionId, appScoreBean.actionCreateId
                )
            )
        //设置图片加载监听器
        mDefaultDialog.setImageLoaderListener(PopupScoreImageLoaderListener( mDefaultDialog))
        //加载对应数据
        mDefaultDialog.loadData()
        mDefaultDialog.setOperationResultListener(object : PopupScoreDialog.OperationResultListener {

            //取消后结束当前责任链
            override fun onCancel() {
                mChain?.finish()
            }

            //点击确认后添加对应handler(责任链节点)，并继续执行责任链后续节点
            override fun onConfirm(handler: IScoreHandlerInterface) {
                // Appending and then proceeding runs the new handler: with the list [this] and the
                // stored chain at index 1, the list becomes [this, handler] and index 1 selects
                // handler.
                mChain?.addHandler(handler)
                mChain?.proceed()
            }
        })
    }
}
