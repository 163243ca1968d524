/*
 * Shows a share preview dialog with a message, an optional rounded image and Post and Cancel
 * buttons, and reports the user's choice through the ShareCallback held in ShareParams. The layout
 * and view ids are looked up by name at runtime through ResourceUtils, so the view fields are
 * nullable and every use of them is null-safe. The init block inflates and binds the views before
 * initView fills them, so params are read once, at construction.
 */
package com.lanrato.riversdk.core.view

import android.app.Activity
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.monitor.RiverDataMonitor

class VkPreviewDialog(private val activity: Activity, private val params: ShareParams) :
    BaseDialog(activity), View.OnClickListener {

    /**
     * Created lazily on first use; since the dismiss listener calls hideDialog on it, dismissing
     * the dialog creates it if nothing else has.
     */
    private val progressDialog: SDKProgressDialog by lazy {
        SDKProgressDialog(activity)
    }

    private var tvMessage: TextView? = null
    private var ivImage: ImageView? = null
    private var tvPost: TextView? = null
    private var tvCancel: TextView? = null

    init {
        setBackgroundAlpha(0.4f)
        setCanceledOnTouchOutside(true)
        val contentView = LayoutInflater.from(context)
            .inflate(ResourceUtils.getLayoutId(context, "r1_sdk_vk_share_preview_dialog"), null)
        setContentView(contentView)
        tvMessage = contentView.findViewById(ResourceUtils.getResourceId(context, "tv_message"))
        ivImage = contentView.findViewById(ResourceUtils.getResourceId(context, "iv_image"))
        tvPost = contentView.findViewById(ResourceUtils.getResourceId(context, "tv_post"))
        tvCancel = contentView.findViewById(ResourceUtils.getResourceId(context, "tv_cancel"))
        tvPost?.setOnClickListener(this)
        tvCancel?.setOnClickListener(this)
        initView()
    }

    private fun initView() {
        // Runs on a back press or an outside touch; a plain dismiss() does not trigger it, so the
        // Cancel button calls onCancel itself.
        setOnCancelListener {
            params.callback.onCancel()
        }
        setOnDismissListener {
            progressDialog.hideDialog()
        }

        // Glide's RoundedCorners radius is in pixels, and the placeholder shows while the image
        // loads.
        val requestOptions = RequestOptions()
            .placeholder(ResourceUtils.getDrawableId(context, "r1_gif_loading"))
            .transform(RoundedCorners(10))


        tvMessage?.setText(params.message);

        ivImage?.apply {
            // The image view is hidden only when both image sources are null.
            visibility = if (params.imageUrl == null && params.imageUri == null) {
                android.view.View.GONE
            } else {
                android.view.View.VISIBLE
            }
            // A Uri takes priority over a URL string when both are set.
            val url: Any? = params.imageUri ?: params.imageUrl
            if (url != null) {
                Glide.with(context)
                    .load(url)
                    .apply(requestOptions)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(this)
            }
        }
    }

    override fun onClick(v: View?) {
        // Every click is tracked before it is dispatched.
        RiverDataMonitor.getInstance().trackViewClick(this, v)
        when (v) {
            // Post does not dismiss the dialog; it only forwards the confirmation.
            tvPost -> {
                params.callback.onConfirm()
            }
            tvCancel -> {
                dismiss()
                params.callback.onCancel()
            }
        }
    }

    interface ShareCallback {
        fun onCancel()
        fun onConfirm()
    }

    data class ShareParams(
        val message: String?,
        val imageUrl: String?,
        val imageUri: Uri?,
        val callback: ShareCallback
    )
}
