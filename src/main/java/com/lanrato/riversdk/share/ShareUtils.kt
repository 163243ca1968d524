/*
 * Turns an image given as Base64 or as a URL into a content Uri for sharing, with a progress
 * dialog shown meanwhile. Base64 is decoded at once and takes priority when present. Otherwise
 * Glide loads the URL and ShareImageTarget saves the bitmap. Both paths write the same JPEG in
 * filesDir and expose it through FileProvider. The caller's callback is reached through a wrapper
 * that hides the dialog first.
 */
package com.lanrato.riversdk.share

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.Base64
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.view.SDKProgressDialog
import com.lanrato.riversdk.storage.SdkDirUtils
import java.io.File
import java.io.FileOutputStream

object  ShareUtils {
    const val TAG = "ShareExt"
    private fun decodeBase64ToUri(context: Context, imageBase64Str: String?): Uri? {
        LogHelper.i(TAG, "imageBase64Str: $imageBase64Str")
        // Returning null here makes shareImage fall back to the URL.
        if (imageBase64Str == null || imageBase64Str.isEmpty()) {
            return null;
        }
        // 清理 Base64 字符串中的“前缀”
        val cleanBase64 = imageBase64Str.replace("data:image/png;base64,", "")

        // Base64 转 bitmap
        val decodedString = Base64.decode(cleanBase64, Base64.DEFAULT);
        // 创建 bitmap 文件
        val decodedImage = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size);
        // 创建图片文件
        return saveBitmapToUri(context, decodedImage)
    }

    /** 在线图片转换为 Uri */
    private fun loadUrlToUri(context: Context,imageUrl: String?, callback: ShareCallback) {
        Glide.with(context)
            .asBitmap()
            .load(imageUrl)
            .into(ShareImageTarget(context, callback))
    }

    private fun saveBitmapToUri( context: Context, bitmap: Bitmap):Uri {
        // Every share writes the same image.jpg, so a new share replaces the file behind an
        // earlier Uri.
        val imgPath = File(context.filesDir, "image.jpg");
        FileOutputStream(imgPath).use { out ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
        }
        LogHelper.i(TAG, "imgPath: ${imgPath.absolutePath}")
        val imgUri: Uri =
            FileProvider.getUriForFile(context, SdkDirUtils.getAuthority(context), imgPath)
        return imgUri;
    }

    /**
     * 用于将 Base64 或 Url 转uri
     */
    fun shareImage(
        activity: Activity,
        imageBase64Str: String?,
        imageUrl: String?,
        callback: ShareCallback,
    ) {
        val progressDialog = SDKProgressDialog(activity)
        // With nothing to share, the callback gets null and no dialog is shown.
        if (imageBase64Str.isNullOrEmpty() && imageUrl.isNullOrEmpty()) {
            callback.onFinish(null)
            return
        }
        progressDialog.showDialog()
        val done = object : ShareCallback {
            override fun onFinish(uri: Uri?) {
                progressDialog.hideDialog()
                callback.onFinish(uri)
            }
        }
        // This also catches errors from starting the Glide load. Results of the load itself arrive
        // through ShareImageTarget.
        try {
            decodeBase64ToUri(activity, imageBase64Str)?.let {
                done.onFinish(it)
            } ?: loadUrlToUri(activity, imageUrl, done)

        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(TAG, "constructUri error: ${e.message}")
            done.onFinish(null)
        }
    }

    interface ShareCallback {
        fun onFinish(uri: Uri?)
    }

    class ShareImageTarget(private val context: Context,private val callback: ShareCallback) :
        CustomTarget<Bitmap>() {
        /**
         * Lets onLoadCleared skip the callback when a clear follows a success or failure, so the
         * caller is told once.
         */
        private var finished = false

        override fun onLoadCleared(placeholder: Drawable?) {
            // A load cleared before it finished reports null to the caller.
            if (finished) return
            finished = true
            callback.onFinish(null)
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            finished = true
            callback.onFinish(null)
        }

        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            finished = true
            val imgUrlToUri =saveBitmapToUri(context, resource)
            LogHelper.i(TAG, "imgUrlToUri: $imgUrlToUri")
            callback.onFinish(imgUrlToUri)
        }

    }


}
