package com.lanrato.riversdk.core.review.view

import android.app.Activity

/**
 * Shows the result of posting a game review: the same plain message dialog as [GameReviewEmptyDialog].
 */
class GameReviewResultDialog(activity: Activity?, msg: String) : GameReviewEmptyDialog(activity, msg)
