package com.lanrato.riversdk.sharehandler

import com.lanrato.riversdk.core.share.SocialType

/**
 * Settings of the reward share: which platforms share through a handler, the key that signs the
 * reward link and the host the link points to.
 */
interface ShareConfig {
    fun isShareSupported(socialType: SocialType): Boolean

    fun getSignatureSecret(): String

    fun getFbAppHost(): String
}
