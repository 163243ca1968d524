package com.lanrato.riversdk.popupscore

import com.lanrato.riversdk.core.score.view.PopupScoreDialog

/**
 * Shows the rating dialog once its background image has loaded.
 */
class ImageLoadListener(private val dialog: PopupScoreDialog) : PopupScoreDialog.ImageLoaderListener {

    override fun loaded() {
        if (!dialog.activity.isFinishing) {
            dialog.show()
        }
    }
}
