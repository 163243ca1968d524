/*
 * Gives this platform a FacebookShareHandler and reports com.facebook.katana as the app named when
 * missing.
 */
package com.lanrato.riversdk.share2

import com.lanrato.riversdk.sharehandler.FacebookShareHandler

/**
 * Facebook share through its app.
 */
class FacebookShareProvider : ShareBase() {
    init {
        platformShare = FacebookShareHandler()
    }

    override val appPackage: String
        get() = "com.facebook.katana"
}
