/*
 * Shares to Naver through a platform share object that the factory creates at construction. Image,
 * link and text sharing all pass through shareContent with the unused fields set to null.
 * shareContent first makes sure Naver is configured from string resources and only then hands a
 * ShareContent to the platform share. The outcome reaches the SDKCallback as 1 with a success
 * message, as a failure code, or as a cancel.
 */
package com.lanrato.riversdk.share2

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.sharefactory.PlatformShareFactory
import com.lanrato.riversdk.sharecallback.ShareListener
import com.lanrato.riversdk.sharemodel.ShareContent
import com.lanrato.riversdk.utils.AppContextWrapper

/**
 * Naver分享
 */
class NaverSimpleShare : ShareBase() {
    init {
        // Assigned once at construction; every share call uses this instance.
        platformShare = PlatformShareFactory().create(PlatformInfo.Platform.NAVER)
    }
    override val appPackage: String
        get() = "com.nhn.android.search"

    override fun shareContent(
        activity: Activity,
        title: String?,
        imgUri: Uri?,
        imgUrl: String?,
        link: String?,
        callback: SDKCallback?
    ) {
        // A configuration failure is reported with code 0 and the share is never attempted.
        loadConfig(
            activity = activity,
            onSuccess = {
                share(activity, title, imgUri, imgUrl, link, callback)
            },
            onFailure = { error -> onFailureResult(0, error, callback) }
        )


    }

    override fun shareImage(
        activity: Activity,
        title: String?,
        imgUri: Uri?,
        callback: SDKCallback?
    ) {
        shareContent(activity, title, imgUri, null, null, callback)
    }

    override fun shareLink(
        activity: Activity,
        title: String?,
        url: String?,
        callback: SDKCallback?
    ) {
        shareContent(activity, title, null, null, url, callback)
    }

    override fun shareText(
        activity: Activity,
        title: String?,
        callback: SDKCallback?
    ) {
        shareContent(activity, title, null, null, null, callback)
    }

    private fun share(
        activity: Activity,
        title: String?,
        imgUri: Uri?,
        imgUrl: String?,
        link: String?,
        callback: SDKCallback?
    ) {
        val context = activity.applicationContext
        // The context is the application context, taken once so the listener callbacks build
        // messages from it.
        platformShare.share(activity, ShareContent(title, "", imgUrl, link, imgUri), object :
            ShareListener<Bundle> {
            // Errors are handled as plain failures; params is ignored.
            override fun onError(code: Int, msg: String, params: Map<*, *>) {
                onFailure(code, msg)
            }

            override fun onFailure(code: Int, msg: String) {
                onFailureResult(code, msg, callback)
                // Code -2 gets the extra handleShareError step after the failure has been reported
                // to the callback.
                if (code == -2) {
                    handleShareError(activity)
                }
            }

            override fun onCancel() {
                onCancelResult(context, callback)
            }

            override fun onSuccess(params: Bundle?) {
                val successParams = mutableMapOf<String, String>()
                val msg = ResourceUtils.getString(context, "r1_social_share_success")
                successParams.put("msg", msg)
                callback?.onResult(1, successParams)
            }
        })
    }

    /**
     * 未配置Naver参数时先从资源中读取并初始化
     */
    private fun loadConfig(
        activity: Activity,
        onSuccess: () -> Unit,
        onFailure: (String) -> Unit
    ) {
        // The !! throws if the platform config map has no NAVER entry.
        val platformConfig = PlatformInfo.platformConfigs[PlatformInfo.Platform.NAVER]!!
        // Configuration runs only once; after configureNaver succeeds, later calls go straight to
        // onSuccess.
        if (!platformConfig.isConfigured) {
            val loungeId = ResourceUtils.getString(activity.applicationContext, "riversdk_naver_cafeId")
            val clientId = ResourceUtils.getString(activity.applicationContext, "riversdk_naver_clientId")
            val clientSecret = ResourceUtils.getString(activity.applicationContext, "riversdk_naver_clientSecret")
            LogHelper.i(TAG, "sqSDKPresentNaverSDKMainView loungeId=$loungeId clientId=$clientId")
            // All three resource strings must be non-empty. If any is empty, the share fails with
            // the "params is empty" message and no configuration happens.
            if (clientId.isNotEmpty() && loungeId.isNotEmpty() && clientSecret.isNotEmpty()) {
                PlatformInfo.configureNaver(
                    loungeId, clientId, clientSecret,
                    AppContextWrapper.wrap(activity.applicationContext)
                )
                onSuccess()
                return
            }
            LogHelper.e(TAG, "sharePhoto the params is empty!")
            onFailure("initSdk the params is empty!")
        } else {
            onSuccess()
        }
    }

    companion object {
        const val TAG = "NaverSimpleShare"
    }
}
