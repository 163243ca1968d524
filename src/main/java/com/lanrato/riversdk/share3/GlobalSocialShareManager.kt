/*
 * Registers the share providers and handlers with the ShareManager singleton, and runs a Facebook
 * share whose success sends a reward request to the backend. Control flows from shareToFacebook to
 * FacebookShareCallback, then to reportShareReward, which sends the role data on a background
 * coroutine. The outcome is only logged; callers get no result from the share or the report.
 */
package com.lanrato.riversdk.share3

import android.app.Activity
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.net.CoroutineNetRequestUtils
import com.lanrato.riversdk.core.share.SocialType
import com.lanrato.riversdk.global2.GlobalURLConstant
import com.lanrato.riversdk.share.ShareManager
import com.lanrato.riversdk.sharehandler.FacebookShareHandler
import com.lanrato.riversdk.sharehandler.KakaoShareHandler
import com.lanrato.riversdk.sharehandler.TwitterShareHandler
import com.lanrato.riversdk.sharefactory.PlatformShareFactory
import com.lanrato.riversdk.sharecallback.ShareListener
import com.lanrato.riversdk.sharemodel.ShareContent
import com.lanrato.riversdk.share2.FacebookShareProvider
import com.lanrato.riversdk.share2.KakaoShareProvider
import com.lanrato.riversdk.share2.LineShareProvider
import com.lanrato.riversdk.share2.MessengerShareProvider
import com.lanrato.riversdk.share2.NaverSimpleShare
import com.lanrato.riversdk.share2.ShareBase
import com.lanrato.riversdk.share2.SystemSimpleShare
import com.lanrato.riversdk.share2.TwitterShareProvider
import com.lanrato.riversdk.share2.VkShare
import java.util.EnumMap
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Global 二次封装层。负责注册各平台分享实现 + FB 分享后的奖励上报。
 */
object GlobalSocialShareManager {

    private const val TAG = "GlobalSocialShareManager"
    /** FB 分享奖励上报 action。 */
    const val ACTION_FB_SHARE = "fb_share"

    /**
     * 注册 FB / Messenger / Twitter / Kakao / Line / Vk / Naver / System 的分享实现。
     */
    fun registerPlatforms() {
        // 注册 FB/Messenger/Twitter/Kakao/Line/Vk/Naver/System share 实现到 ShareManager
        val platformImpls = EnumMap<SocialType, ShareBase>(SocialType::class.java)
        // EnumMap needs enum keys and keeps them in SocialType declaration order; putting the same
        // type twice would keep only the last provider.
        platformImpls[SocialType.FACEBOOK_TYPE] = FacebookShareProvider()
        platformImpls[SocialType.MESSENGER_TYPE] = MessengerShareProvider()
        platformImpls[SocialType.TWITTER_TYPE] = TwitterShareProvider()
        platformImpls[SocialType.KAKAO_TYPE] = KakaoShareProvider()
        platformImpls[SocialType.LINE_TYPE] = LineShareProvider()
        platformImpls[SocialType.VK_TYPE] = VkShare()
        platformImpls[SocialType.Naver_TYPE] = NaverSimpleShare()
        platformImpls[SocialType.SYSTEM_TYPE] = SystemSimpleShare()

        // 注册 FB/Twitter/Kakao handler 实现到 ShareManager
        val platformHandlers = EnumMap<SocialType, Any>(SocialType::class.java)
        // Only three platforms get a handler, the same three for which
        // SocialShareConfig.isShareSupported returns true; the value type is Any, so nothing
        // checks the handler type here.
        platformHandlers[SocialType.FACEBOOK_TYPE] = FacebookShareHandler()
        platformHandlers[SocialType.TWITTER_TYPE] = TwitterShareHandler()
        platformHandlers[SocialType.KAKAO_TYPE] = KakaoShareHandler()

        // Both maps go over in one call, and each call to registerPlatforms builds new provider
        // and handler instances.
        ShareManager.getInstance().register(platformImpls, platformHandlers)
    }

    /**
     * FB 分享，分享成功后按角色信息上报后端发放奖励。
     */
    fun shareToFacebook(
        activity: Activity,
        roleId: String,
        roleName: String,
        roleLevel: String,
        serverId: String,
        contentUrl: String?
    ) {
        // Only contentUrl is set, and a null URL is passed through unchanged.
        val shareContent = ShareContent().apply { this.contentUrl = contentUrl }
        // The callback carries the role fields, so the success path can request the reward without
        // further action from the caller.
        PlatformShareFactory().create(PlatformInfo.Platform.FACEBOOK)
            .share(activity, shareContent, FacebookShareCallback(activity, roleId, roleName, roleLevel, serverId))
    }

    /**
     * Only onSuccess requests a reward; cancel and error both end in onFailure, which just logs.
     */
    private class FacebookShareCallback(
        private val activity: Activity,
        private val roleId: String,
        private val roleName: String,
        private val roleLevel: String,
        private val serverId: String
    ) : ShareListener<Bundle> {
        override fun onSuccess(params: Bundle) {
            // Bundle.getString returns null when there is no postId key, so the log shows
            // postId=null and the reward is still requested.
            LogHelper.i(TAG, "requestFBShare onSuccess postId=" + params.getString("postId"))
            reportShareReward(activity, roleId, roleName, roleLevel, serverId)
        }

        override fun onCancel() {
            // A cancel is logged as failure code -1, and no reward is requested.
            onFailure(-1, "user cancel!")
        }

        override fun onError(code: Int, msg: String, params: Map<*, *>) {
            // The extra params map is dropped; only code and msg reach the log.
            onFailure(code, msg)
        }

        override fun onFailure(code: Int, msg: String) {
            LogHelper.w(TAG, "facebookShare onFailed code = $code msg = $msg")
        }
    }

    /** 分享后上报后端换取奖励。 */
    fun reportShareReward(
        activity: Activity,
        roleId: String,
        roleName: String,
        roleLevel: String,
        serverId: String
    ) {
        // The capacity 4 is only an initial size hint; three entries are stored: game_id, params
        // and action.
        val bundle = Bundle(4)
        // The role fields go in a nested JSON object, sent as the string value of params.
        // JSONObject.put removes a key whose value is null, so a null device id or account is left
        // out.
        val params = JSONObject()
        params.put("device", SDKInformation.getInstance().getDeviceId())
        params.put("user", UserInformation.getInstance().loginAccount)
        params.put("role_name", roleName)
        params.put("role_id", roleId)
        params.put("role_level", roleLevel)
        params.put("sid", serverId)
        bundle.putString("game_id", SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID"))
        bundle.putString("params", params.toString())
        bundle.putString("action", ACTION_FB_SHARE)

        // The request runs on GlobalScope, so this method returns at once and nothing is handed
        // back to the caller.
        GlobalScope.launch {
            try {
                val result: JSONObject? = CoroutineNetRequestUtils.getRequestServer(
                    GlobalURLConstant.getFloatViewSdkExecuteUrl(),
                    RequestEntity.obtain(bundle)
                )
                // optInt gives 0 for a missing or non-numeric result, so only an explicit 1 counts
                // as success. For example, {"result":0,"msg":"limit"} logs fail with msg = limit,
                // and a null response logs msg = null.
                if (result != null && result.optInt("result") == 1) {
                    LogHelper.i(TAG, "getShareReward callbackSuccess!")
                } else {
                    LogHelper.w(TAG, "getShareReward fail! msg = ${result?.optString("msg")}")
                }
            } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
                // Only CoroutineNetException is caught here, and it is logged as an error.
                LogHelper.e(TAG, "getShareReward callbackError! msg = ${e.message}")
            }
        }
    }
}
