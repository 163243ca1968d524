/*
 * Turns a share platform into a new panel button; each branch passes the activity, the panel
 * parameters and the business callback through unchanged.
 */
package com.lanrato.riversdk.share3

import android.app.Activity
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.share.SocialType
import com.lanrato.riversdk.global.share.btn.BaseShareButton
import com.lanrato.riversdk.global.share.btn.FacebookShareButton
import com.lanrato.riversdk.global.share.btn.KakaoShareButton
import com.lanrato.riversdk.global.share.btn.LineShareButton
import com.lanrato.riversdk.global.share.btn.MessengerShareButton
import com.lanrato.riversdk.global.share.btn.NaverShareButton
import com.lanrato.riversdk.global.share.btn.SystemShareButton
import com.lanrato.riversdk.global.share.btn.TwitterShareButton
import com.lanrato.riversdk.global.share.btn.VKShareButton
import com.lanrato.riversdk.shareparams.SharePanelParams

/**
 * Global 分享面板按钮工厂。
 */
object ShareButtonFactory {

    /**
     * 创建分享平台按钮。
     *
     * @param activity 上下文 Activity
     * @param socialType 目标分享平台
     * @param dialogParams 分享参数
     * @param shareCallback 业务侧回调
     * @return 分享按钮实例
     */
    fun createShareButton(
        activity: Activity,
        socialType: SocialType,
        dialogParams: SharePanelParams,
        shareCallback: SDKCallback
    ): BaseShareButton = when (socialType) {
        // This when has no else branch but must return a value, so it covers every SocialType
        // constant; a new constant would stop compiling until it gets a branch. These are the same
        // eight types that registerPlatforms gives providers.
        SocialType.FACEBOOK_TYPE -> FacebookShareButton(activity, dialogParams, shareCallback)
        SocialType.KAKAO_TYPE -> KakaoShareButton(activity, dialogParams, shareCallback)
        SocialType.LINE_TYPE -> LineShareButton(activity, dialogParams, shareCallback)
        SocialType.MESSENGER_TYPE -> MessengerShareButton(activity, dialogParams, shareCallback)
        SocialType.Naver_TYPE -> NaverShareButton(activity, dialogParams, shareCallback)
        SocialType.SYSTEM_TYPE -> SystemShareButton(activity, dialogParams, shareCallback)
        SocialType.TWITTER_TYPE -> TwitterShareButton(activity, dialogParams, shareCallback)
        SocialType.VK_TYPE -> VKShareButton(activity, dialogParams, shareCallback)
    }
}
