/*
 * Gives this platform a TwitterShareHandler and reports com.twitter.android as the app named when
 * missing.
 */
package com.lanrato.riversdk.share2

import com.lanrato.riversdk.sharehandler.TwitterShareHandler

/**
 * Twitter share through its app.
 */
class TwitterShareProvider : ShareBase() {
    init {
        platformShare = TwitterShareHandler()
    }

    override val appPackage: String
        get() = "com.twitter.android"
}
