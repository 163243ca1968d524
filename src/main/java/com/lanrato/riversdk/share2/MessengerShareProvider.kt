/*
 * Shares through a plain AppShareHandler aimed at com.facebook.orca, also the package named when
 * missing.
 */
package com.lanrato.riversdk.share2

import com.lanrato.riversdk.sharehandler.AppShareHandler

/**
 * Messenger share through its app.
 */
class MessengerShareProvider : ShareBase() {
    init {
        platformShare = AppShareHandler(appPackage)
    }

    override val appPackage: String
        get() = "com.facebook.orca"
}
