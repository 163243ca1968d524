package com.lanrato.riversdk.popupscore

/**
 * Called when the rating handler chain ends: another popup may be shown again.
 */
class ChainEndListener : HandlerChain.ChainFinishListener {

    override fun onFinish() {
        PopupScoreManager.setShowing(false)
    }
}
