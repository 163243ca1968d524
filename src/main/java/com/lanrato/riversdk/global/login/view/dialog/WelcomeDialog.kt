package com.lanrato.riversdk.global.login.view.dialog

import android.app.Activity
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.RelativeLayout
import android.widget.TextView
import com.lanrato.riversdk.common.utils.DisPlayUtil
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.utils.StringUtils
import com.lanrato.riversdk.executor.TaskExecutor
import com.lanrato.riversdk.util.UiUtils
import com.lanrato.riversdk.utils.TimeUtils

/**
 * 欢迎回来弹框
 */
class WelcomeDialog(private val activity: Activity, private val welcomeDialogAlpha: Float, private val callback: WelcomeDialogCallback?) :
        BaseDialog(activity, ResourceUtils.getStyleId(activity, "g1_welcome_dialog_style")) {

    private var time = 3000 // 显示时长
    private val tvWelcome: TextView
    private val contentView: RelativeLayout
    private val dismissTimer: DismissTimer = DismissTimer()

    init {
        setWindowBgAlpha(welcomeDialogAlpha)
        val inflater = LayoutInflater.from(activity)
        val layoutId =
            ResourceUtils.getLayoutId(activity, "g1_sdk_layout_welcome")
        val contentView = inflater.inflate(layoutId, null)
        setContentView(contentView)
        this.contentView =
            contentView.findViewById<RelativeLayout>(ResourceUtils.getResourceId(activity, "rl_welcome"))
        tvWelcome = contentView.findViewById<TextView>(ResourceUtils.getResourceId(activity, "tv_welcome"))
        setCanceledOnTouchOutside(false)
        val window = getWindow()
        val params = window?.getAttributes()
        params?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL

        fullScreen()
        adaptCoutout()
    }

    private fun adaptCoutout() {
        if (Build.VERSION.SDK_INT < 28) {
            return
        }

        val window = getWindow() ?: return
        val decorView = window.decorView
        decorView.setOnApplyWindowInsetsListener { _, insets ->
            val displayCutout = insets.displayCutout
            if (displayCutout != null) {
                val layoutParams = window.attributes
                layoutParams.gravity = Gravity.CENTER
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                if (DisPlayUtil.isScreenPortrait(activity)) {
                    decorView.setPadding(0, displayCutout.safeInsetTop, 0, 0)
                }

                window.attributes = layoutParams
            }
            insets.consumeSystemWindowInsets() ?: insets
        }
    }

    /**
     * 设置显示时长
     * @param time 时长ms
     */
    fun setTime(time: Int) {
        this.time = time;
    }

    private fun hideInMainThread() {
        TaskExecutor.getInstance().runOnMainThread {
            hide()
        }
    }

    /**
     * 显示弹框回调
     */
    interface WelcomeDialogCallback {

        fun onFinished()
    }

    private inner class DismissTimer : Runnable {

        override fun run() {
            try {
                Thread.sleep(time.toLong());
            } catch (e: InterruptedException) {
                e.printStackTrace();
            }
            hideInMainThread()
        }
    }

    fun show(text: String) {
        if (StringUtils.isNotEmpty(text) && TimeUtils.isActivityValid(activity)) {
            show()
            tvWelcome.text = ResourceUtils.getString(activity, "g1_sdk_welcome_back") + text
            invokeAnim(true)
            TaskExecutor.getInstance().execute(dismissTimer)
        }
    }

    /**
     * 隐藏弹框
     */
    override fun hide() {
        invokeAnim(false)
    }

    /**
     * 将触摸事件转发给下层的Activity
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return activity.dispatchTouchEvent(event)
    }

    /**
     * 调用动画
     */
    private fun invokeAnim(isShow: Boolean) {
        var translateAnimation: TranslateAnimation? = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f
                                    , Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f)
        if (isShow) {
            translateAnimation = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f
                    , Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f)
        }

        translateAnimation?.
        fillAfter = true
        translateAnimation?.duration = 500
        translateAnimation?.setAnimationListener(object : Animation.AnimationListener {

            override fun onAnimationRepeat(animation: Animation) = Unit
            override fun onAnimationEnd(animation: Animation) {
                if (!isShow) {
                    UiUtils.dismissSafely(this@WelcomeDialog)
                    callback?.onFinished()
                }
            }

            override fun onAnimationStart(animation: Animation) = Unit
        })

        contentView.startAnimation(translateAnimation)
    }

    /**
     * 设置窗口背景透明度
     */
    private fun setWindowBgAlpha(alpha: Float) {
        if (alpha < 1 && alpha > 0 && window != null) {
            window?.setDimAmount(alpha)
        }
    }

    override fun onBackPressed() {}

    companion object {
        const val TAG = "WelcomeDialog"
    }
}
