/*
 * Binds the share tile to the Facebook social type, with its icon and label looked up by resource
 * name through ResourceUtils while the base constructor builds the view.
 */
package com.lanrato.riversdk.global.share.btn

import android.app.Activity
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.share.SocialType
import com.lanrato.riversdk.shareparams.SharePanelParams

class FacebookShareButton(
    activity: Activity,
    shareParams: SharePanelParams,
    shareCallback: SDKCallback
) :
    BaseShareButton(activity, shareParams, shareCallback) {
    /**
     * Share requests from this tile go to ShareManager with this type.
     */
    override fun getShareType(): SocialType = SocialType.FACEBOOK_TYPE

    override fun geShareAppIconResId(): Int =
        ResourceUtils.getDrawableId(context, "g1_sdk_fb_share_icon")

    override fun getShareAppName(): Int = ResourceUtils.getStringId(context, "g1_sdk_share_type_facebook")
}
