/*
 * Keeps two registries keyed by SocialType, ShareBase implementations and handlers held as Any,
 * filled by register and read under the instance lock. The first lookup that finds no
 * implementations calls GlobalSocialShareManager.registerPlatforms. The plain share hands its
 * content to the implementation; the reward share builds a signed reward link and sends it through
 * an AppShareHandler when the config supports the type, otherwise it shares only the image through
 * the implementation. Unknown types answer code 0 with a "msg" naming the type.
 */
package com.lanrato.riversdk.share

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.share.ShareAwardInfo
import com.lanrato.riversdk.core.share.SocialType
import com.lanrato.riversdk.share2.ShareBase
import com.lanrato.riversdk.share3.GlobalSocialShareManager
import com.lanrato.riversdk.sharecallback.ShareListener
import com.lanrato.riversdk.sharehandler.AppShareHandler
import com.lanrato.riversdk.sharehandler.ShareConfig
import com.lanrato.riversdk.sharemodel.ShareContent
import com.lanrato.riversdk.sign.SignUtils
import java.net.URLEncoder

/**
 * Sends a share to the implementation registered for its social type. Results reach the
 * callback as code 1 (success) or 0 with a "msg" entry.
 */
class ShareManager private constructor() {

    private val platformImpls = HashMap<SocialType, ShareBase>()
    /**
     * Stored as Any; only values that are AppShareHandler are used, any other value makes the
     * reward share fall back to the implementation.
     */
    private val platformHandlers = HashMap<SocialType, Any>()

    /**
     * putAll replaces earlier entries for the same type, so the last registration wins.
     */
    fun register(impls: Map<SocialType, ShareBase>, handlers: Map<SocialType, Any>) {
        synchronized(this) {
            platformImpls.putAll(impls)
            platformHandlers.putAll(handlers)
        }
    }

    /** The implementation for [socialType]; the global platforms are registered on first use. */
    private fun getImpl(socialType: SocialType): ShareBase? {
        synchronized(this) {
            // Only an empty implementation map triggers this; handlers registered alone do not
            // count, and if nothing is added it runs again on the next lookup.
            if (platformImpls.isEmpty()) {
                GlobalSocialShareManager.registerPlatforms()
            }
            return platformImpls[socialType]
        }
    }

    fun share(
        activity: Activity,
        socialType: SocialType,
        title: String?,
        link: String?,
        imgUri: Uri?,
        imgUrl: String?,
        callback: SDKCallback?
    ) {
        LogHelper.i(TAG, "share socialType=$socialType title=$title link=$link imgUri=$imgUri imgUrl=$imgUrl")
        val impl = getImpl(socialType)
        if (impl == null) {
            callback?.onResult(0, mutableMapOf("msg" to "share type $socialType is not supported"))
            return
        }
        impl.shareContent(activity, title, imgUri, imgUrl, link, callback)
    }

    /**
     * Reward share of [imgUri]. Types the config supports go through their handler with a link to
     * the reward page, signed with the config's secret; other types share the image as it is.
     */
    fun share(
        activity: Activity?,
        config: ShareConfig,
        info: ShareAwardInfo,
        socialType: SocialType?,
        imgUri: Uri?,
        callback: SDKCallback?
    ) {
        if (activity == null || socialType == null) {
            callback?.onResult(0, mutableMapOf("msg" to "activity or socialType is null"))
            return
        }
        val impl = getImpl(socialType)
        // The cast yields null for a missing handler or one of another type.
        val handler = synchronized(this) { platformHandlers[socialType] } as? AppShareHandler
        // Both conditions are needed; a supported type without a handler still takes the image
        // path below.
        if (config.isShareSupported(socialType) && handler != null) {
            // No title and no remote image, so the handler's text is the reward link alone and the
            // local image is attached.
            val content = ShareContent(null, "", null, buildAwardLink(config, info), imgUri)
            handler.share(activity, content, ResultListener(activity, callback))
        } else if (impl != null) {
            // The reward link is not part of this share; only the image goes out, with no title.
            impl.shareImage(activity, null, imgUri, callback)
        } else {
            callback?.onResult(0, mutableMapOf("msg" to "share type $socialType is not supported"))
        }
    }

    /**
     * The sign covers the raw, unencoded server id, role id and award id followed by the secret,
     * not the role name; e.g. "7", "42", "a1" sign "742a1" plus the secret, and the link is the
     * host followed by ?sid=7&role_id=42&role_name=…&award_id=a1&sign=…. Null fields become "".
     */
    private fun buildAwardLink(config: ShareConfig, info: ShareAwardInfo): String {
        val serverId = info.serverId.orEmpty()
        val roleId = info.roleId.orEmpty()
        val awardId = info.awardId.orEmpty()
        val sign = SignUtils.sign(serverId + roleId + awardId + config.getSignatureSecret())
        return config.getFbAppHost() +
            "?sid=" + URLEncoder.encode(serverId, "UTF-8") +
            "&role_id=" + URLEncoder.encode(roleId, "UTF-8") +
            "&role_name=" + URLEncoder.encode(info.roleName.orEmpty(), "UTF-8") +
            "&award_id=" + URLEncoder.encode(awardId, "UTF-8") +
            "&sign=" + sign
    }

    /**
     * Same messages as ShareBase's listener, but a missing app gets no toast here.
     */
    private class ResultListener(private val activity: Activity, private val callback: SDKCallback?) :
        ShareListener<Bundle> {
        override fun onSuccess(result: Bundle?) {
            val msg = ResourceUtils.getString(activity.applicationContext, "r1_social_share_success")
            callback?.onResult(1, mutableMapOf("msg" to msg))
        }

        override fun onCancel() {
            val msg = ResourceUtils.getString(activity.applicationContext, "r1_social_share_cancel")
            callback?.onResult(0, mutableMapOf("msg" to msg))
        }

        override fun onFailure(code: Int, msg: String?) {
            callback?.onResult(0, mutableMapOf("code" to code.toString(), "msg" to msg.orEmpty()))
        }

        /**
         * Params are dropped; errors are answered like failures.
         */
        override fun onError(code: Int, msg: String?, params: Map<*, *>?) {
            onFailure(code, msg)
        }
    }

    companion object {
        private const val TAG = "ShareManager"
        private val instance = ShareManager()

        @JvmStatic
        fun getInstance(): ShareManager = instance
    }
}
