package com.lanrato.riversdk.global.login.view.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.lanrato.riversdk.listener.DialogListener
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.core.view.OnAbortFastClickListener
import com.lanrato.riversdk.utils.StringUtils

/**
 * 不同意隐私政策,确认弹框
 */
class RefusePrivacyDialog(private val activity: Activity, private val refuseContent: String?, private val clickListener: DialogListener?) : BaseDialog(activity),
    View.OnClickListener {

    private val TAG = "RefusePrivacyDialog"
    private val btnCancel: Button
    private val btnConfirm: Button
    private var tvRefuseContent: TextView
    private val abortFastClickListener = object : OnAbortFastClickListener(2000, this) {
        override fun onClickTooFast(v: View) {
            LogHelper.i(TAG, "onClickTooFast:${v.id}")
        }
    }

    constructor(activity: Activity, clickListener: DialogListener?) : this(activity, null, clickListener)

    init {
        val inflater = LayoutInflater.from(context)
        val layoutId = ResourceUtils.getLayoutId(context, "g1_sdk_refuse_privacy_layout")
        val view = inflater.inflate(layoutId, null)
        setContentView(view)
        btnCancel = view.findViewById<Button>(ResourceUtils.getResourceId(context, "btn_cancel"))
        btnConfirm = view.findViewById<Button>(ResourceUtils.getResourceId(context, "btn_confirm"))
        btnCancel.setOnClickListener(abortFastClickListener)
        btnConfirm.setOnClickListener(abortFastClickListener)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        tvRefuseContent = view.findViewById<TextView>(ResourceUtils.getResourceId(context, "tv_refuse_content"))
        if (StringUtils.isNotEmpty(refuseContent)) {
            tvRefuseContent.text = refuseContent
        }
        val window = window
        val lp = window?.getAttributes()
        lp?.dimAmount = 0.4f
        window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    override fun onClick(v: View) {
        RiverDataMonitor.getInstance().trackViewClick(this, v)
        dismiss()
        if (v === btnCancel) {
            if (clickListener != null) {
                clickListener.onCancel()
            }
        } else if (v === btnConfirm) {
            if (clickListener != null) {
                clickListener.onConfirm()
            }
        }
    }
}
