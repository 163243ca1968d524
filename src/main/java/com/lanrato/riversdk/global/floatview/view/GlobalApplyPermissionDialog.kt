/*
 * Shows a permission-request dialog whose layout and views are looked up by resource name at
 * runtime. The init block inflates and wires the close icon, commit button and "never show" text;
 * onClick records the click with RiverDataMonitor, closes the dialog, then calls the matching
 * DialogListener method.
 */
package com.lanrato.riversdk.global.floatview.view

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.listener.DialogListener

/**
 * @description: 申请权限弹窗
 */
class GlobalApplyPermissionDialog(context: Context, private val listener: DialogListener) : BaseDialog(context),
        View.OnClickListener {

    private val ivClose: ImageView
    private val btnCommit: Button
    private val tvNeverShow: TextView

    init {
        val view = LayoutInflater.from(context).inflate(
                ResourceUtils.getLayoutId(context, "g1_sdk_floatview_apply_permission_dialog"), null)
        setContentView(view)

        ivClose = view.findViewById(ResourceUtils.getResourceId(context, "iv_close"))
        btnCommit = view.findViewById(ResourceUtils.getResourceId(context, "btn_commit"))
        tvNeverShow = view.findViewById(ResourceUtils.getResourceId(context, "tv_never_show"))
        // Replacing the paint flags with only the underline flag drops any flags set before.
        tvNeverShow.paint.flags = Paint.UNDERLINE_TEXT_FLAG /*下划线*/
        tvNeverShow.paint.isAntiAlias = true /*抗锯齿*/

        ivClose.setOnClickListener(this)
        btnCommit.setOnClickListener(this)
        tvNeverShow.setOnClickListener(this)

        // Taps outside the dialog do not close it, so the user has to choose one of the three
        // views.
        setCanceledOnTouchOutside(false)
    }

    override fun onClick(v: View?) {
        RiverDataMonitor.getInstance().trackViewClick(this, v)
        // The dialog is dismissed before the callback runs, so the listener sees it already
        // closed; a click on any other view still closes it but calls nothing.
        dismiss()
        when (v) {
            ivClose -> listener.onCancel()
            btnCommit -> listener.onConfirm()
            tvNeverShow -> listener.onNeverShow()
        }
    }
}
