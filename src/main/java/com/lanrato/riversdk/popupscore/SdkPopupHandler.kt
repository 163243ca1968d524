/*
 * Shows the SDK's own score dialog and lets the user's choice steer the chain. A confirm supplies
 * the next handler, which is appended and run. A cancel finishes the chain.
 */
package com.lanrato.riversdk.popupscore

import android.app.Activity

import com.lanrato.riversdk.core.score.AppScoreBeanItem
import com.lanrato.riversdk.core.score.view.PopupScoreDialog
import com.lanrato.riversdk.eventdata.ScoreEventHolder

class SdkPopupHandler : ScoreHandler {
    /**
     * Kept because the dialog callbacks fire after handle returns; it holds the chain one index
     * past this handler.
     */
    private var chain: ScoreHandler.Chain? = null

    override fun handle(activity: Activity, appScoreBean: AppScoreBeanItem, chain: ScoreHandler.Chain) {
        this.chain = chain
        PopupScoreDialog(activity, ScoreEventHolder(
                appScoreBean,
                appScoreBean.showInfo,
                appScoreBean.uiConfig,
                appScoreBean.eventName,
                appScoreBean.eventValue,
                appScoreBean.tcaActionId,
                appScoreBean.actionCreateId
        )).apply {
            setImageLoaderListener(ImageLoadListener(this))
            loadData()
            setOperationResultListener(object : PopupScoreDialog.OperationResultListener {
                override fun onConfirm(handler: ScoreHandler) {
                    // Appending must come before proceed: when this is the last handler, the
                    // successor chain's index equals the list size, so proceed would otherwise end
                    // the chain.
                    this@SdkPopupHandler.chain?.addHandler(handler)
                    this@SdkPopupHandler.chain?.proceed()
                }

                override fun onCancel() {
                    this@SdkPopupHandler.chain?.finish()
                }
            })
        }
    }

}
