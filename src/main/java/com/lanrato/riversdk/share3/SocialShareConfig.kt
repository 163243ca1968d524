/*
 * Implements ShareConfig: it says which share types are supported and supplies the signature key
 * and the Facebook app host.
 */
package com.lanrato.riversdk.share3

import com.lanrato.riversdk.core.share.SocialType
import com.lanrato.riversdk.domain.DomainManager
import com.lanrato.riversdk.sharehandler.ShareConfig

/**
 * 分享配置实现。
 *
 * - [isShareSupported]：标记支持的分享平台（FB / Kakao / Twitter）
 * - [getSignatureSecret]：分享签名所需 key
 * - [getFbAppHost]：FB 分享 host
 */
class SocialShareConfig : ShareConfig {

    /**
     * Returns true only for Facebook, Kakao and Twitter, the types that get handlers in
     * registerPlatforms; the other five types return false.
     */
    override fun isShareSupported(socialType: SocialType): Boolean = when (socialType) {
        SocialType.FACEBOOK_TYPE,
        SocialType.KAKAO_TYPE,
        SocialType.TWITTER_TYPE -> true
        else -> false
    }

    override fun getSignatureSecret(): String =
        "YOUR_SIGNATURE_SECRET"

    // 4 = DomainFunction.FBAPP
    override fun getFbAppHost(): String =
        DomainManager.getInstance().getFullHost(4)
}
