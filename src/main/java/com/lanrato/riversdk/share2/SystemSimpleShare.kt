package com.lanrato.riversdk.share2

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.callback.SDKCallback

/**
 * 系统分享
 */
class SystemSimpleShare : ShareBase() {


    /**
     * Returns an empty string for this share.
     */
    override val appPackage: String
        get() = ""

    override fun shareContent(
        activity: Activity,
        title: String?,
        imgUri: Uri?,
        imgUrl: String?,
        link: String?,
        callback: SDKCallback?
    ) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.setType("text/plain")
        if (link == null || link.isEmpty()) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, title)
        } else {
            shareIntent.putExtra(Intent.EXTRA_TEXT, "$title\n$link")
        }

        if (imgUri != null) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, imgUri)
            shareIntent.setType("image/*")
        }
        // The title doubles as the chooser's heading.
        val target = Intent.createChooser(shareIntent, title)
        // The resolve check runs on the inner send intent, not on the chooser wrapper.
        if (shareIntent.resolveActivity(activity.packageManager) != null) {
            // Success is reported as soon as the chooser starts, before the user has picked a
            // target or finished sharing.
            activity.startActivity(target)
            val successParams = mutableMapOf<String, String>()
            val msg = ResourceUtils.getString(activity.applicationContext, "r1_social_share_success")
            successParams.put("msg", msg)
            callback?.onResult(1, successParams)
        }else{
            LogHelper.e(TAG, "shareDefault the params is empty!")
            onCancelResult(activity.applicationContext, callback)
        }
    }

    override fun shareImage(
        activity: Activity,
        title: String?,
        imgUri: Uri?,
        callback: SDKCallback?
    ) {
        LogHelper.e(TAG, "sharePhoto")
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.setType("text/plain")
        shareIntent.putExtra(Intent.EXTRA_TEXT, title)
        if (imgUri != null) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, imgUri)
            shareIntent.setType("image/*")
        }
        val target = Intent.createChooser(shareIntent, title)
        if (shareIntent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(target)
            val successParams = mutableMapOf<String, String>()
            val msg = ResourceUtils.getString(activity.applicationContext, "r1_social_share_success")
            successParams.put("msg", msg)
            callback?.onResult(1, successParams)
        }else{
            LogHelper.e(TAG, "shareDefault the params is empty!")
            onCancelResult(activity.applicationContext, callback)
        }

    }

    override fun shareLink(
        activity: Activity,
        title: String?,
        url: String?,
        callback: SDKCallback?
    ) {
        LogHelper.e(TAG, "shareLink, message: $title, url: $url")
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.setType("text/plain")
        // Title and URL are always joined with a newline, with no empty check as in shareContent.
        shareIntent.putExtra(Intent.EXTRA_TEXT, title + "\n" + url)
        val target = Intent.createChooser(shareIntent, title)
        if (shareIntent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(target)
            val successParams = mutableMapOf<String, String>()
            val msg = ResourceUtils.getString(activity.applicationContext, "r1_social_share_success")
            successParams.put("msg", msg)
            callback?.onResult(1, successParams)
        }else{
            LogHelper.e(TAG, "shareDefault the params is empty!")
            onCancelResult(activity.applicationContext, callback)
        }

    }

    /**
     * Text-only sharing is shareContent with no image and no link.
     */
    override fun shareText(
        activity: Activity,
        title: String?,
        callback: SDKCallback?
    ) {
        shareContent(activity, title, null, null, null, callback)
    }

    companion object {
        const val TAG = "SystemSimpleShare"
    }


}
