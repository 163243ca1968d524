/*
 * Subclasses assign platformShare in their init and name appPackage; shareImage, shareLink and
 * shareText all feed shareContent with the unused fields null. shareContent wraps the SDKCallback
 * in a ShareListener that answers 1 with the localized success text, 0 with the cancel text, or 0
 * with "code" and "msg" on failure. A failure with CODE_NOT_INSTALLED also toasts that the app is
 * missing, after the callback has been answered.
 */
package com.lanrato.riversdk.share2

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.ToastUtil
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.sharecallback.ShareListener
import com.lanrato.riversdk.sharehandler.AppShareHandler
import com.lanrato.riversdk.sharemodel.ShareContent

/**
 * One share platform. By default every share goes to [platformShare] and its outcome reaches the
 * callback as code 1 (success) or 0 (failure or cancel) with a "msg" entry.
 */
abstract class ShareBase {

    /**
     * Must be set by the subclass before any share, or the first access throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var platformShare: AppShareHandler

    /** Package of the app this platform shares through; "" for the system chooser. */
    abstract val appPackage: String

    open fun shareContent(
        activity: Activity,
        title: String?,
        imgUri: Uri?,
        imgUrl: String?,
        link: String?,
        callback: SDKCallback?
    ) {
        val context = activity.applicationContext
        // Argument order is title, an empty second field, remote image URL, link, local image.
        platformShare.share(activity, ShareContent(title, "", imgUrl, link, imgUri), object : ShareListener<Bundle> {
            override fun onSuccess(result: Bundle?) {
                val params = mutableMapOf("msg" to ResourceUtils.getString(context, "r1_social_share_success"))
                callback?.onResult(1, params)
            }

            override fun onCancel() {
                onCancelResult(context, callback)
            }

            override fun onFailure(code: Int, msg: String) {
                onFailureResult(code, msg, callback)
                // Only the not-installed code adds the toast; other failure codes reach the
                // callback alone.
                if (code == AppShareHandler.CODE_NOT_INSTALLED) {
                    handleShareError(activity)
                }
            }

            override fun onError(code: Int, msg: String, params: Map<*, *>?) {
                // Errors take the failure path, so a not-installed error also toasts, and params
                // are dropped.
                onFailure(code, msg)
            }
        })
    }

    open fun shareImage(activity: Activity, title: String?, imgUri: Uri?, callback: SDKCallback?) {
        shareContent(activity, title, imgUri, null, null, callback)
    }

    open fun shareLink(activity: Activity, title: String?, url: String?, callback: SDKCallback?) {
        shareContent(activity, title, null, null, url, callback)
    }

    open fun shareText(activity: Activity, title: String?, callback: SDKCallback?) {
        shareContent(activity, title, null, null, null, callback)
    }

    /** Code 0 with the platform's code under "code" and its message under "msg". */
    fun onFailureResult(code: Int, msg: String?, callback: SDKCallback?) {
        LogHelper.w(TAG, "share failed code=$code msg=$msg")
        // Code -2 with a null message gives {"code": "-2", "msg": ""}.
        callback?.onResult(0, mutableMapOf("code" to code.toString(), "msg" to msg.orEmpty()))
    }

    fun onCancelResult(context: Context, callback: SDKCallback?) {
        callback?.onResult(0, mutableMapOf("msg" to ResourceUtils.getString(context, "r1_social_share_cancel")))
    }

    /** Tells the user the app is missing. */
    fun handleShareError(activity: Activity) {
        // With an empty appPackage the toast reads " is not installed".
        ToastUtil.toastByData(activity, "$appPackage is not installed")
    }

    companion object {
        private const val TAG = "ShareBase"
    }
}
