/*
 * Shares through a plain AppShareHandler aimed at jp.naver.line.android, also the package named
 * when missing.
 */
package com.lanrato.riversdk.share2

import com.lanrato.riversdk.sharehandler.AppShareHandler

/**
 * Line share through its app.
 */
class LineShareProvider : ShareBase() {
    init {
        // appPackage is a getter with no backing field, so it already returns the package while
        // the constructor runs.
        platformShare = AppShareHandler(appPackage)
    }

    override val appPackage: String
        get() = "jp.naver.line.android"
}
