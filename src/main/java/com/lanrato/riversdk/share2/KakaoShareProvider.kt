/*
 * Gives this platform a KakaoShareHandler and reports com.kakao.talk as the app named when
 * missing.
 */
package com.lanrato.riversdk.share2

import com.lanrato.riversdk.sharehandler.KakaoShareHandler

/**
 * Kakao share through its app.
 */
class KakaoShareProvider : ShareBase() {
    init {
        platformShare = KakaoShareHandler()
    }

    override val appPackage: String
        get() = "com.kakao.talk"
}
