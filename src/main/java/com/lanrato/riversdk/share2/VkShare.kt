/*
 * Shares content to VK by first showing a preview dialog and, only when it is confirmed, passing
 * the content to the VK platform share. Every public entry point ends in showPreview once the VK
 * app id is known: if the VK config is not yet configured, the id is read from the integer
 * resource com_vk_sdk_AppId and set, and a zero id ends the share with a cancel result. The dialog
 * is kept in previewDialog so each outcome of the platform share can dismiss it before reporting
 * to the SDKCallback.
 */
package com.lanrato.riversdk.share2

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.view.VkPreviewDialog
import com.lanrato.riversdk.sharefactory.PlatformShareFactory
import com.lanrato.riversdk.sharecallback.ShareListener
import com.lanrato.riversdk.sharemodel.ShareContent

class VkShare : ShareBase() {
    companion object {
        const val TAG = "VkSimpleShare"
    }

    /**
     * Holds only the most recent dialog; each showPreview call replaces it.
     */
    private var previewDialog: VkPreviewDialog? = null

    init {
        platformShare = PlatformShareFactory().create(PlatformInfo.Platform.VK)
    }

    override val appPackage: String
        get() = "com.vkontakte.android"

    override fun shareContent(activity: Activity, title: String?, imgUri: Uri?, imgUrl: String?,
                       linkUrl: String?, callback: SDKCallback?) {
        // Requires a VK entry in platformConfigs; the !! throws NullPointerException when it is
        // absent.
        val platformConfig = PlatformInfo.platformConfigs[PlatformInfo.Platform.VK]!!
        if (!platformConfig.isConfigured) {
            val appId = ResourceUtils.getIntegerId(activity.applicationContext, "com_vk_sdk_AppId")
            // A zero id is treated as missing configuration and reported through onCancelResult,
            // not as a failure.
            if (0 != appId) {
                PlatformInfo.setVkAppId(appId)
                showPreview(activity, title, imgUri, imgUrl, linkUrl, callback)
            } else {
                LogHelper.e(TAG, "shareDefault the params is empty!")
                onCancelResult(activity.applicationContext, callback)
            }
        } else {
            showPreview(activity, title, imgUri, imgUrl, linkUrl, callback)
        }
    }

    /**
     * Same config check as shareContent, but with no image URL or link, so the preview text is
     * only the title.
     */
    override fun shareImage(activity: Activity, title: String?, imgUri: Uri?, callback: SDKCallback?) {
        val platformConfig = PlatformInfo.platformConfigs[PlatformInfo.Platform.VK]!!
        if (!platformConfig.isConfigured) {
            val appId = ResourceUtils.getIntegerId(activity.applicationContext, "com_vk_sdk_AppId")
            if (0 != appId) {
                PlatformInfo.setVkAppId(appId)
                showPreview(activity, title, imgUri, null, null, callback)
            } else {
                LogHelper.e(TAG, "shareDefault the params is empty!")
                onCancelResult(activity.applicationContext, callback)
            }
        } else {
            showPreview(activity, title, imgUri, null, null, callback)
        }
    }

    /**
     * Same config check, passing only the link; with an empty title the preview text is just the
     * URL.
     */
    override fun shareLink(activity: Activity, title: String?, linkUrl: String?, callback: SDKCallback?) {
        val platformConfig = PlatformInfo.platformConfigs[PlatformInfo.Platform.VK]!!
        if (!platformConfig.isConfigured) {
            val appId = ResourceUtils.getIntegerId(activity.applicationContext, "com_vk_sdk_AppId")
            if (0 != appId) {
                PlatformInfo.setVkAppId(appId)
                showPreview(activity, title, null, null, linkUrl, callback)
            } else {
                LogHelper.e(TAG, "shareLink the params is empty!")
                onCancelResult(activity.applicationContext, callback)
            }
        } else {
            showPreview(activity, title, null, null, linkUrl, callback)
        }
    }

    override fun shareText(activity: Activity, title: String?, callback: SDKCallback?) {
        // Text-only shares reuse shareContent with every media and link argument null, so they go
        // through the same config check and preview.
        shareContent(activity, title, null, null, null, callback)
    }

    private fun showPreview(activity: Activity, title: String?, imgUri: Uri?,
                            imgUrl: String?, linkUrl: String?,
                            callback: SDKCallback?) {
        // The preview text is built from the title and the link URL, for example "Hi" and "u"
        // give "Hi\nu". The image URL is not used in the preview text.
        val previewParams = VkPreviewDialog.ShareParams(
            composeMessage(title, linkUrl),
            imgUrl,
            imgUri,
            object : VkPreviewDialog.ShareCallback {
                // The listener in shareViaSdk dismisses previewDialog once the platform share
                // reports back.
                override fun onConfirm() {
                    shareViaSdk(activity, title, imgUri, imgUrl, linkUrl, callback)
                }

                override fun onCancel() {
                    onCancelResult(activity.applicationContext, callback)
                }
            })
        previewDialog = VkPreviewDialog(activity, previewParams)
        previewDialog?.show()
    }

    private fun shareViaSdk(activity: Activity, title: String?, imgUri: Uri?, imgUrl: String?,
                            linkUrl: String?, callback: SDKCallback?) {
        // The second ShareContent field is always an empty string; imgUrl and imgUri are passed on
        // as received.
        val shareContent = ShareContent(title, "", imgUrl, linkUrl, imgUri)
        val applicationContext = activity.applicationContext
        platformShare.share(activity, shareContent, object : ShareListener<Bundle?> {
            override fun onSuccess(result: Bundle?) {
                previewDialog?.dismiss()
                // Success reports code 1 with the localized r1_social_share_success text under
                // "msg".
                val map = LinkedHashMap<String, String>()
                val msg: String = ResourceUtils.getString(applicationContext, "r1_social_share_success")
                map["msg"] = msg
                callback?.onResult(1, map)
            }

            override fun onFailure(errCode: Int, e: String) {
                previewDialog?.dismiss()
                onFailureResult(errCode, e, callback)
            }

            // Errors are routed into onFailure above, so params are dropped and the caller gets
            // the same result as for a failure.
            override fun onError(errCode: Int, erroMsg: String, params: Map<Any?, Any?>) {
                previewDialog?.dismiss()
                onFailure(errCode, erroMsg)
            }

            override fun onCancel() {
                previewDialog?.dismiss()
                onCancelResult(applicationContext, callback)
            }
        })
    }

    /**
     * When both are null or empty the first branch returns an empty string; a title with no link
     * is returned unchanged.
     */
    private fun composeMessage(title: String?, linkUrl: String?): String {
        return when {
            title.isNullOrEmpty() -> linkUrl.orEmpty()
            linkUrl.isNullOrEmpty() -> title
            else -> "$title\n$linkUrl"
        }
    }
}
