/*
 * Shows a short success message dialog whose layout and views are looked up by resource name at
 * runtime. It dismisses itself 2000 ms after showDialog. Callers can change the background and the
 * text and its colour through setters. Each setter does nothing when its view was not found.
 */
package com.lanrato.riversdk.core.score.view

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.utils.TimeUtils

public class GameFeedbackSucDialog(val mActivity: Activity) : BaseDialog(mActivity) {
    private var mContainLayout: ViewGroup? = null
    private var mMsgTv: TextView? = null
    /**
     * Bound to the main looper so that the delayed dismiss runs on the UI thread.
     */
    private var handler: Handler = Handler(Looper.getMainLooper())

    init {
        setBackgroundAlpha(0.8f)
        setCancelable(true)
        // The layout is resolved by name through ResourceUtils and inflated with no parent before
        // being set as the dialog content.
        val sdkView: View = LayoutInflater.from(mActivity).inflate(
            ResourceUtils.getLayoutId(
                mActivity, "r1_sdk_feedback_success_layout"
            ), null
        );
        setContentView(sdkView)
        // Both views are nullable, so the setters below check them before use.
        mContainLayout =
            sdkView.findViewById(ResourceUtils.getResourceId(mActivity, "complain_success_layout"))
        mMsgTv = sdkView.findViewById(ResourceUtils.getResourceId(mActivity, "tv_success_tip"))
    }

    /**
     * 设置弹窗背景
     *
     * @param resid
     */
    fun setBackgroundResource(@DrawableRes resid:Int) {
        if (mContainLayout != null) {
            mContainLayout?.setBackgroundResource(resid)
        }
    }

    /**
     * 设置弹窗消息
     *
     * @param msg
     */
    fun setMsg(msg:String) {
        if (mMsgTv != null) {
            mMsgTv?.text = msg
        }
    }

    /**
     * 设置弹窗消息颜色
     *
     * @param color
     */
    fun setMsgColor(color: Int) {
        if (mMsgTv != null) {
            mMsgTv?.setTextColor(color)
        }
    }

    fun showDialog() {
        // The dialog is shown, and the auto-dismiss scheduled, only while
        // TimeUtils.isActivityValid accepts the activity; otherwise the call does nothing.
        if (TimeUtils.isActivityValid(mActivity)) {
            show()
            // Each call posts a new dismiss 2000 ms later and none is removed, so an early manual
            // dismiss still gets this call; it is skipped once the activity is finishing or gone.
            handler.postDelayed({
                if (TimeUtils.isActivityValid(mActivity)) dismiss()
            }, DELAY_TIME)
        }
    }

    companion object {
        /**
         * Auto-dismiss delay in milliseconds.
         */
        private const val DELAY_TIME: Long = 2000
    }
}
