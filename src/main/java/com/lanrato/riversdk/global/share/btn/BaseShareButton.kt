/*
 * A share tile for the dialog's row. It inflates an icon-and-label layout into itself, using
 * resource ids from the subclass, and on click it shares the panel's title, link and image through
 * ShareManager for the subclass's social type. Each result is tagged with the social type and
 * forwarded to the panel's caller callback. Only code 1 also reaches the dismiss callback and is
 * tracked as a success.
 */
package com.lanrato.riversdk.global.share.btn

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.share.SocialType
import com.lanrato.riversdk.shareparams.SharePanelParams
import com.lanrato.riversdk.share.ShareManager

abstract class BaseShareButton(val activity: Activity, private val shareParams: SharePanelParams, private val shareCallback: SDKCallback) : RelativeLayout(activity) {

    private var contentView: View? = null
    private var rlShare: RelativeLayout? = null
    private var ivShare: ImageView? = null
    private var tvName: TextView? = null

    init {
        // Runs inside the superclass constructor, so the abstract getters run before any subclass
        // constructor body. The subclasses here only read context, which is already set by then.
        initView()
    }

    private fun initView() {
        // With this as root, the layout is attached to this view, and the returned contentView is
        // the button itself.
        contentView = View.inflate(context, ResourceUtils.getLayoutId(context, "g1_sdk_share_button"), this)
        rlShare = contentView?.findViewById(ResourceUtils.getResourceId(context, "rl_share"))
        ivShare = contentView?.findViewById(ResourceUtils.getResourceId(context, "iv_share"))
        tvName = contentView?.findViewById(ResourceUtils.getResourceId(context, "tv_share_app_name"))
        tvName?.setText(context.getText(getShareAppName()))
        ivShare?.setImageResource(geShareAppIconResId())
        rlShare?.setOnClickListener {
            share(shareParams)
        }
    }

    abstract fun getShareType(): SocialType

    abstract fun geShareAppIconResId(): Int

    abstract fun getShareAppName(): Int

    fun share(shareParams: SharePanelParams) {
        val shareType = getShareType()
        // "0" is tracked at the start of every attempt; "1" is tracked only for a result with code
        // 1.
        RiverDataMonitor.getInstance().trackShare(shareType, "0")
        ShareManager.getInstance().share(activity, shareType, shareParams.getShareTitle(), shareParams.getShareLink(), shareParams.getShareImage(), null, object :
            SDKCallback() {
            override fun onResult(code: Int, params: MutableMap<String, String>) {
                if (code == 1) {
                    shareCallback.onResult(code, params)
                    RiverDataMonitor.getInstance().trackShare(shareType, "1")
                }
                // Added for every result code; it is an empty string when simpleName is null.
                params["socialType"] = shareType.simpleName ?: ""
                shareParams.getCallback().finish(code, params)
            }

        })
    }
}
