/*
 * Creates a new handler on each call: FacebookShareHandler for FACEBOOK, package-targeted
 * AppShareHandler instances for NAVER and VK; every other platform throws
 * IllegalArgumentException, so callers may pass only these three.
 */
package com.lanrato.riversdk.sharefactory

import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.sharehandler.AppShareHandler
import com.lanrato.riversdk.sharehandler.FacebookShareHandler

/**
 * Gives the share handler of a social platform.
 */
class PlatformShareFactory {

    fun create(platform: PlatformInfo.Platform): AppShareHandler = when (platform) {
        PlatformInfo.Platform.FACEBOOK -> FacebookShareHandler()
        PlatformInfo.Platform.NAVER -> AppShareHandler("com.nhn.android.search")
        PlatformInfo.Platform.VK -> AppShareHandler("com.vkontakte.android")
        else -> throw IllegalArgumentException("no share for $platform")
    }
}
