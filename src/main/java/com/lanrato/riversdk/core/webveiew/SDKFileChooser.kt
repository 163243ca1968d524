package com.lanrato.riversdk.core.webveiew

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.webkit.ValueCallback
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.webveiew.view.FAQSelectDialog
import com.lanrato.riversdk.stats.VideoConfigHolder
import com.lanrato.riversdk.videocompress.VideoCompressListener
import com.lanrato.riversdk.videocompress.VideoCompressManager
import java.io.File

/**
 * Answers a page's file input: FAQSelectDialog offers camera, album, video or cancel, the picker runs
 * through the page's Activity, and that Activity hands the result to onActivityResult. A picked video
 * is compressed with the page's VideoConfigHolder settings before the page gets it.
 */
class SDKFileChooser(private val webView: SDKWebView) : FAQSelectDialog.SelectListener {

    private var callback: ValueCallback<Array<Uri>>? = null

    /** Shows the dialog; false when the page is not shown in an Activity. */
    fun show(filePathCallback: ValueCallback<Array<Uri>>?): Boolean {
        val activity = activity() ?: return false
        callback = filePathCallback
        FAQSelectDialog(activity, this).show()
        return true
    }

    override fun openCamera() = start(Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA)

    override fun openAlbum() = start(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_ALBUM)

    override fun openAlbumForVideo() = start(Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), REQUEST_VIDEO)

    override fun cancelCallback() = answer(null)

    /** The picker's result; false when the request is not one of ours. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_ALBUM && requestCode != REQUEST_VIDEO) return false
        val uri = if (resultCode != Activity.RESULT_OK) null
        else data?.data ?: if (requestCode == REQUEST_CAMERA) savePhoto(data) else null
        LogHelper.d(TAG, "onActivityResult requestCode=$requestCode resultCode=$resultCode uri=$uri")
        if (uri != null && requestCode == REQUEST_VIDEO) compress(uri) else answer(uri)
        return true
    }

    private fun start(intent: Intent, requestCode: Int) {
        val activity = activity() ?: return answer(null)
        try {
            activity.startActivityForResult(intent, requestCode)
        } catch (e: ActivityNotFoundException) {
            LogHelper.e(TAG, "no app for ${intent.action}", e)
            answer(null)
        }
    }

    /** A camera that returns no Uri hands back its picture in the "data" extra. */
    private fun savePhoto(data: Intent?): Uri? {
        @Suppress("DEPRECATION")
        val photo = data?.extras?.get("data") as? Bitmap ?: return null
        val file = File(webView.context.cacheDir, "camera_${System.currentTimeMillis()}.jpg")
        file.outputStream().use { photo.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return Uri.fromFile(file)
    }

    private fun compress(uri: Uri) {
        val config = VideoConfigHolder.getVideoConfigInfo()
        VideoCompressManager.compressVideo(webView.context, uri, config.presetLevel, config.bitRateLevel, config.bitRateInMbps,
            object : VideoCompressListener {
                override fun onStart() {}

                override fun onProgress(percent: Float) {}

                override fun onCancelled() = answer(null)

                override fun onSuccess(size: Long, path: String?) = answer(path?.let { Uri.fromFile(File(it)) })

                override fun onFailure(failureMessage: String) {
                    LogHelper.e(TAG, "compress failed: $failureMessage")
                    answer(null)
                }
            })
    }

    /** Hands the page its file, or nothing so that it may ask again, on the main thread. */
    private fun answer(uri: Uri?) {
        val pending = callback ?: return
        callback = null
        Handler(Looper.getMainLooper()).post { pending.onReceiveValue(uri?.let { arrayOf(it) }) }
    }

    private fun activity(): Activity? {
        var context = webView.context
        while (context is ContextWrapper) {
            if (context is Activity) return context
            context = context.baseContext
        }
        return null
    }

    companion object {
        private const val TAG = "SDKFileChooser"
        const val REQUEST_CAMERA = 17101
        const val REQUEST_ALBUM = 17102
        const val REQUEST_VIDEO = 17103
    }
}
