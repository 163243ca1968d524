/*
 * Builds a cancelable message dialog over a dimmed background from a layout looked up by name,
 * with a text view for the message and a confirm button that only dismisses it; setMsg and
 * setConfirmBtnText just change the text of those views.
 */
package com.lanrato.riversdk.core.view

import android.app.Activity
import android.view.LayoutInflater
import android.widget.Button
import android.widget.TextView
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.r1.utils.TimeUtils

class MsgTipDialog(val mActivity: Activity) : BaseDialog(mActivity) {

    private val TAG = "MsgTipDialog"

    private var mMsgTv: TextView? = null

    private var mConfirmBtn: Button? = null

    init {
        setBackgroundAlpha(0.4f)
        setCancelable(true)
        val view = LayoutInflater.from(mActivity).inflate(ResourceUtils.getLayoutId(mActivity, "r1_sdk_dialog_msg_tip"),null)
        setContentView(view)

        mMsgTv = view.findViewById(ResourceUtils.getResourceId(mActivity, "tv_sdk_dialog_msg_content"))

        mConfirmBtn = view.findViewById(ResourceUtils.getResourceId(mActivity, "btn_dialog_confirm"))
        mConfirmBtn?.setOnClickListener {
            dismiss()
        }

    }


    /**
     * Does nothing if the layout had no view under that id, since the field is then null.
     */
    fun setMsg(msg : String) {
        mMsgTv?.text = msg
    }

    fun setConfirmBtnText(text : String) {
        mConfirmBtn?.text = text
    }

    //显示对话框
    fun showDialog() {
        // Returns without showing when TimeUtils.isActivityValid rejects the activity, so no show
        // is attempted on it.
        if(!TimeUtils.isActivityValid(mActivity)) {
            return
        }

        show()
    }


}
