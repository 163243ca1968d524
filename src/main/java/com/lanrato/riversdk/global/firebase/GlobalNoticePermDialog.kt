/*
 * Shows a combined announcement and notification-permission dialog on a dimmed window, building on
 * NoticePermissionDialog for its params and view fields. The init block dims what lies behind the
 * window. initView inflates the layout, fills the base class's view fields, registers this dialog
 * as click listener for the close and commit controls, and then widens the content area when the
 * title would not fit.
 */
package com.lanrato.riversdk.global.firebase

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.DisPlayUtil
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.firebase.view.NoticePermissionDialog
import com.lanrato.riversdk.utils.StringUtils

/**
 * 公告和通知权限合并弹窗，使用半透明窗口
 */
class GlobalNoticePermDialog(context: Context?, params: NoticePermissionDialog.Params?) : NoticePermissionDialog(context, params), View.OnClickListener {
    private val TAG = "GlobalNoticePermDialog"

    /**
     * The window is dimmed to 40% behind the dialog; the dim amount only takes effect together
     * with FLAG_DIM_BEHIND.
     */
    init {
        window?.attributes?.dimAmount = 0.4f
        window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    /**
     * Grows rlContent so an over-long title fits on one line. It measures the title with a Paint
     * at the text size from the dimension resource g1_sp_18, then compares that with the width
     * from the dimension resource g1_dp_205. Example: a title measuring 620px against a 574px
     * content width gives rlContent a width of 620px plus 5dp converted to pixels. An empty title,
     * or one that fits, leaves the layout unchanged.
     */
    private fun adaptTitleTooLong(rlContent : RelativeLayout) {
        if (StringUtils.isNotEmpty(mParams.title)) {
            val paint = Paint()
            paint.textSize = (context.resources.getDimensionPixelSize(ResourceUtils.getDimenId(context, "g1_sp_18"))).toFloat()
            val titleLen = paint.measureText(mParams.title!!)

            val contentWidth = context.resources.getDimensionPixelSize(ResourceUtils.getDimenId(context, "g1_dp_205"))
            if (titleLen > contentWidth) {
                LogHelper.d(TAG, "adaptTitleTooLong titleLen:$titleLen contentWidth:$contentWidth")
                val params = rlContent.layoutParams
                params.width = titleLen.toInt() + DisPlayUtil.dip2px(mContext, 5f)
                rlContent.layoutParams = params
            }
        }
    }

    override fun initView() {
        val view = LayoutInflater.from(mContext)
            .inflate(ResourceUtils.getLayoutId(mContext, "g1_sdk_notice_permission_dialog"), null)
        setContentView(view)
        tvContent = view.findViewById(ResourceUtils.getResourceId(mContext, "tv_content"))
        tvTitle = view.findViewById(ResourceUtils.getResourceId(mContext, "tv_title"))
        btnCommit = view.findViewById(ResourceUtils.getResourceId(mContext, "btn_commit"))

        ivCancel = view.findViewById(ResourceUtils.getResourceId(mContext, "iv_close_btn"))
        ivNoticeIcon = view.findViewById(ResourceUtils.getResourceId(mContext, "iv_notice_icon"))

        ivCancel.setOnClickListener(this)
        btnCommit.setOnClickListener(this)

        // This runs after setContentView, so rlContent already has layout params for
        // adaptTitleTooLong to change.
        val rlContent = view.findViewById<View>(ResourceUtils.getResourceId(mContext, "rl_content")) as RelativeLayout
        adaptTitleTooLong(rlContent)
    }
}
