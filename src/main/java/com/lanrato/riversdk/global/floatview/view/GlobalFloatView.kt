/*
 * Shows a draggable floating logo over an activity by placing it, together with a GlobalHiddenBar,
 * inside a full-size FrameLayout container attached to the window's decor view. Touch handling
 * moves the logo by changing its layout margins and clamps it to the screen. On release it either
 * hides the logo when dropped on the hidden bar, or snaps it to the left or right edge and saves
 * the spot through GlobalFloatViewPresenter. A single delayed runnable, restarted after each drag,
 * show or configuration change, switches the logo into its edge state after five seconds. Screen
 * size comes from the content view and is refreshed by a ViewSizeWatcher, by configuration changes
 * and, on landscape screens with a display cutout, by an orientation listener.
 */
package com.lanrato.riversdk.global.floatview.view

import android.animation.ValueAnimator
import android.app.Activity
import android.content.res.Configuration
import android.hardware.SensorManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.MotionEvent
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.DisPlayUtil
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.floatview.model.FunctionInfo
import com.lanrato.riversdk.core.floatview.view.FloatLogo
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.floatview.presenter.GlobalFloatViewPresenter
import com.lanrato.riversdk.watcher.OnViewSizeChangedListener
import com.lanrato.riversdk.watcher.ViewSizeWatcher

/**
 * location 0 means the side is derived from the saved X position, and 1 or 2 forces the left or
 * right side. functionInfo supplies the logo image URL and the red point state, and is passed to
 * the presenter on click.
 */
class GlobalFloatView(
    val activity: Activity,
    val location: Int,
    private val functionInfo: FunctionInfo?
) : FrameLayout(activity), OnViewSizeChangedListener {

    private val TAG = "GlobalFloatView"

    /**
     * Delay in milliseconds before clingBoundaryRunnable moves an idle, shown logo into its edge
     * state.
     */
    private val CLING_TIME: Long = 5000

    /**
     * Pixel threshold in raw touch coordinates: a release within 10 px of the press on both axes
     * counts as a tap, not a drag.
     */
    private val UP_DISTANCE = 10

    /**
     * Margins of this view inside mRootView; every move writes them and reassigns layoutParams so
     * the change is laid out.
     */
    private lateinit var mFloatViewParams: FrameLayout.LayoutParams
    /**
     * Drop target shown while dragging; releasing the logo over its area hides the logo.
     */
    private val mHiddenBar = GlobalHiddenBar(activity)

    private lateinit var mFloatLogo: FloatLogo
    private lateinit var mRootView: FrameLayout
    private lateinit var mActivityContentView: ViewGroup

    /**
     * Raw screen coordinates of the ACTION_DOWN that started the current gesture.
     */
    private var mTouchStartX = -1f
    private var mTouchStartY = 0f
    /**
     * Margins at ACTION_DOWN; updateViewPosition adds the finger offset to these.
     */
    private var initStartMargin = 0
    private var initTopMargin = 0
    private var mNowX = 0f
    private var mNowY = 0f
    private var mIsMove = false

    private val handler = Handler(Looper.getMainLooper())

    /**
     * True while the logo is in the edge state set by suspendClingBoundary; a tap in that state
     * only restores state 1 instead of acting as a click.
     */
    private var mIsCling = false
    /**
     * True between show() and hide(); onViewSizeChanged only re-snaps the logo while this is set.
     */
    private var mIsShowing = false

    /**
     * Width and height of the content view, swapped when they disagree with the current
     * orientation; all edge and clamp math uses these.
     */
    private var mScreenHeight = 0
    private var mScreenWidth = 0
    /**
     * Range of the last moveLogo animation, -1 when none; show() replays it in reverse, and a drag
     * clears it.
     */
    private var mMoveStartY = -1
    private var mMoveEndY = -1

    // 1表示左侧，2表示右侧
    private var mPosition = 1

    /**
     * Persists and returns the last logo position and decides what a click opens.
     */
    private var mPresenter = GlobalFloatViewPresenter()
    /**
     * Watches the content view; created in show() and disposed in hide().
     */
    private var mWatcher: ViewSizeWatcher? = null
    /**
     * Holds 110 dp converted to pixels in init.
     */
    private var RADIUS = 100.0f
    /**
     * Set in judgeNeedAdaptNorchScreen when a landscape screen reports a display cutout; enables
     * the cutout checks in needAdjustToLeft and needAdjustToRight.
     */
    private var needAdaptNorchScreen = false
    private var orientationEventListener: OrientationEventListener? = null

    init {
        visibility = View.GONE
        RADIUS = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110.0f, resources.displayMetrics)
        mPresenter = GlobalFloatViewPresenter()
        // 通过获取android.R.id.content的宽高获取到屏幕宽高
        updateScreenSize()
        // This must follow updateScreenSize(), because calculatePosition and setFloatViewPosition
        // read mScreenWidth.
        addAllViews(location)
    }

    /**
     * 将需要添加的布局添加到DecorView上
     */
    private fun addAllViews(location: Int) {
        // The decor view is cast to FrameLayout so the container can be added as one more
        // full-size child of it.
        val decorView = activity.window.decorView as FrameLayout
        // 获取__floatview_contentview_id的FrameLayout，它的大小等于屏幕的大小，即全屏大小。
        mRootView = getFloatViewContentView(decorView)
        // 根据当前手机方向判断
        judgeNeedAdaptNorchScreen()

        // The hidden bar is added to the container before this view, so the logo is drawn above
        // it.
        initHiddenBar()
        // 将浮标添加到__floatview_contentview_id的FrameLayout上，它的大小是WRAP_CONTENT
        mFloatViewParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        mRootView.addView(this, mFloatViewParams)
        // initLogo must run before setFloatViewPosition, which reads mFloatLogo.params.logoSize.
        initLogo()

        var position = location
        if (position == 0) {
            // 0.使用计算的位置
            val lastX = mPresenter.getLastX(activity)
            // Example: width 1080 and saved X 400 gives 1 (left); saved X 700 gives 2.
            position = calculatePosition(lastX, mScreenWidth)
        } else {
            LogHelper.i(TAG, "use AndroidManifest.xml position:$position")
        }
        setFloatViewPosition(position)
        // 将_floatview_contentview_id的FrameLayout添加到DecorView上，它的大小等于屏幕的大小，即全屏大小。
        if (mRootView.parent == null) {
            // A container found already attached is reused and not added twice.
            decorView.addView(mRootView)
        }
    }

    /**
     * Returns 1 (left) when lastX is at or left of the screen middle, unless a cutout on the left
     * forces the right side; otherwise 2.
     */
    private fun calculatePosition(lastX: Int, screenWidth: Int): Int {
        if (lastX <= screenWidth / 2) {
            //屏幕左侧
            if (!needAdjustToRight()) {
                return 1
            }
        }
        return 2
    }

    /**
     * Stops size callbacks; initWatcher creates a fresh watcher on the next show().
     */
    private fun disposeWatcher() {
        mWatcher?.dispose()
        mWatcher = null
    }

    /**
     * 找到__floatview_contentview_id的FrameLayout，它的大小等于屏幕的大小。
     */
    private fun getFloatViewContentView(decorView: FrameLayout): FrameLayout {
        // Reuses a container with this id if one is already in the decor view, so repeated
        // construction for the same window shares one container.
        val resourceId = ResourceUtils.getResourceId(activity, "g1_floatview_contentview_id")
        decorView.findViewById<FrameLayout>(resourceId)?.let {
            return it
        }
        return FrameLayout(activity).also {
            it.id = ResourceUtils.getResourceId(activity, "g1_floatview_contentview_id")
            val layoutParams = FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            )
            // The new container is inset by the status bar height at the top and the navigation
            // bar height at the bottom when those bars are visible.
            if (DisPlayUtil.isStatusBarVisible(activity)) {
                layoutParams.topMargin = DisPlayUtil.getStatusHeight(activity)
            }
            if (DisPlayUtil.isSupportNavBar(activity) && DisPlayUtil.isNavBarVisible(activity)) {
                layoutParams.bottomMargin = DisPlayUtil.getNavBarHeight(activity)
            }

            it.layoutParams = layoutParams
        }
    }

    /**
     * 获取activity的屏幕尺寸
     */
    private fun updateScreenSize() {
        // Any failure, including a missing content view, falls back to
        // DisPlayUtil.getRealScreenSize.
        try {
            mActivityContentView =
                activity.window.decorView.findViewById(android.R.id.content)
            val oldScreenWidth = mActivityContentView.width
            val oldScreenHeight = mActivityContentView.height
            val isScreenPortrait = DisPlayUtil.isScreenPortrait(activity)
            // Example: landscape reported with content 1080 x 2340 gives mScreenWidth 2340 and
            // mScreenHeight 1080, covering a content view not yet laid out for the new
            // orientation.
            if (!isScreenPortrait && oldScreenWidth < oldScreenHeight) {
                // 当前横屏时，但还是竖屏的宽高，将宽高倒过来
                mScreenWidth = oldScreenHeight
                mScreenHeight = oldScreenWidth
            } else if (isScreenPortrait && oldScreenWidth > oldScreenHeight) {
                // 当前竖屏时，但还是横屏的宽高，将宽高倒过来
                mScreenWidth = oldScreenHeight
                mScreenHeight = oldScreenWidth
            } else {
                mScreenWidth = oldScreenWidth
                mScreenHeight = oldScreenHeight
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(TAG, "getSreenSize error:${e.message}")
            DisPlayUtil.getRealScreenSize(activity).let {
                mScreenWidth = it[0]
                mScreenHeight = it[1]
            }
        }
    }

    /**
     * A tap on a logo in edge state only brings it back to state 1; otherwise the click is tracked
     * and the presenter decides whether to show its view for functionInfo.
     */
    private fun handleLogoClick() {
        if (mIsCling) {
            mIsCling = false
            mFloatLogo.setState(1)
        } else {
            RiverDataMonitor.getInstance().trackViewClick(this, this)
            mPresenter.canShowFloatView(activity, functionInfo)
        }
    }

    private fun hideBar() {
        mHiddenBar.visibility = View.GONE
    }

    private fun inHideLogoPosition(): Boolean {
        // Tests the logo's start margin, not its center, against a band of hiddenAreaWidth
        // centered on the screen middle, and its top margin against the bar height. Example: width
        // 1080 and area width 200 accept marginStart 440 to 640.
        return mFloatViewParams.marginStart >= mScreenWidth / 2 - mHiddenBar.hiddenAreaWidth / 2
                && mFloatViewParams.marginStart <= mScreenWidth / 2 + mHiddenBar.hiddenAreaWidth / 2
                && mFloatViewParams.topMargin >= 0
                && mFloatViewParams.topMargin <= mHiddenBar.hiddenAreaHeight
    }

    private fun initHiddenBar() {
        val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        // HiddenBar 挂载在contentView上
        mRootView.addView(mHiddenBar, params)
        // Hidden until a drag starts; showBar and hideBar toggle it.
        mHiddenBar.visibility = View.GONE
    }

    private fun initLogo() {
        // The logo image falls back to an empty URL when functionInfo or its sdk_icon is null.
        val logo = FloatLogo.Builder()
            .setLogoResName("g1_sdk_floatview_logo")
            .setLogoParams(50)
            .setHideLeftLogoResName("g1_sdk_floatview_logo_hide_left")
            .setHideRightLogoResName("g1_sdk_floatview_logo_hide_right")
            .setRedPointPicResName("g1_sdk_floatview_redpoint")
            .setRedPointMargin(5)
            .setRedPointParams(7)
            .setLogoImgUrl(functionInfo?.sdk_icon ?: "")
            .build(activity)
        mFloatLogo = logo
        addView(logo)
    }

    private fun initWatcher() {
        // The guard keeps a single watcher even though show() may run many times.
        if (mWatcher == null) {
            mWatcher = ViewSizeWatcher(mActivityContentView).also {
                it.setOnViewSizeChangedListener(this)
                it.startWatch()
            }
        }
    }

    /**
     * 隐藏浮标按钮
     */
    private fun isHideLogo(): Boolean {
        // On a drop in the hide area the logo is hidden, presenter.showFloatView is called and the
        // hide action is reported; the caller then skips snapping and click handling.
        if (inHideLogoPosition()) {
            hide()
            mPresenter.showFloatView()
            mPresenter.reportClick(activity, "1", "隐藏图标", "hide_window")
            return true
        }
        return false
    }

    private fun isOverSmallDistance(event: MotionEvent): Boolean {
        // Compares raw coordinates, so the result does not depend on the view's own offset.
        return Math.abs(event.rawX - mTouchStartX) > UP_DISTANCE ||
                Math.abs(event.rawY - mTouchStartY) > UP_DISTANCE
    }

    private fun judgeLogoPosition() {
        // Sets mPosition from the start margin: below half the width is 1, otherwise 2. Example:
        // width 1080, margin 539 gives 1 and 540 gives 2.
        val centerX =
            mScreenWidth / 2
        // 屏幕左侧
        mPosition = if (centerX > mFloatViewParams.marginStart) {
            1
        } else {
            // 屏幕右侧
            2
        }
    }

    /**
     * 判断缺口屏 & 是否横屏
     * 缺口屏只有刘海屏和挖孔屏两种，并且挖孔屏必然为全面屏，刘海屏不一定为全面屏
     * DisplayCutout这个API只支持全面屏，所以在横屏时，只需要判断miniBar在屏幕左侧还是右侧即可判断是否横屏
     */
    private fun judgeNeedAdaptNorchScreen() {
        // Runs only on API 28+ in landscape; a positive left safe inset puts the logo on the right
        // (2), otherwise on the left (1).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !DisPlayUtil.isScreenPortrait(activity)) {
            // 如果android版本大于等于P，且当前是横屏
            val windowInsets = activity.window.decorView.rootWindowInsets ?: return
            val cutout = windowInsets.displayCutout
            if (cutout != null) {
                // 有刘海的一侧，左侧的会有一个大于0的safeInsetLeft
                mPosition = if (cutout.safeInsetLeft > 0) {
                    // 2为右侧
                    2
                } else {
                    // 1为左侧
                    1
                }
                needAdaptNorchScreen = true
                orientationEventListener =
                    object : OrientationEventListener(activity, SensorManager.SENSOR_DELAY_NORMAL) {
                        // Both start from the side picked from the cutout, so the first callback
                        // repositions only if the sensor reports the other landscape rotation.
                        var lastPosition = mPosition
                        var floatLogoPosition = mPosition

                        override fun onOrientationChanged(orientation: Int) {
                            if (orientation == ORIENTATION_UNKNOWN || DisPlayUtil.isScreenPortrait(activity)) {
                                return
                            }
                            // Sensor angles 1 to 179 map to side 1 and every other angle to side
                            // 2; e.g. 90 gives 1 and 270 gives 2.
                            val isNeedAdaptNorchScreen =
                                (orientation in 1..179)
                            // 0是正竖屏，90是右倒横屏，180是反横竖屏，270是左倒横屏
                            // 右倒横屏为1，左倒横屏为2
                            floatLogoPosition = if (isNeedAdaptNorchScreen) {
                                // 右倒横屏
                                1
                            } else {
                                // 左倒横屏
                                2
                            }
                            // 方向变了就刷新位置
                            if (lastPosition != floatLogoPosition) {
                                // Only a change of side calls setFloatViewPosition, which reloads
                                // the saved margins.
                                setFloatViewPosition(floatLogoPosition)
                            }
                            lastPosition = floatLogoPosition
                        }
                    }
                // The listener is enabled only when the device can report orientation; destroy()
                // disables it.
                if (orientationEventListener?.canDetectOrientation() == true) {
                    LogHelper.d(TAG, "Can detect orientation")
                    orientationEventListener?.enable()
                } else {
                    LogHelper.d(TAG, "Cannot detect orientation")
                    orientationEventListener?.disable()
                }
            }
        }
    }

    /**
     * Remembers the animated range so show() can play it back in reverse.
     */
    private fun moveLogo(startY: Int, endY: Int) {
        mMoveStartY = startY
        mMoveEndY = endY
        ValueAnimator.ofInt(startY, endY).also { animator ->
            animator.addUpdateListener {
                val value = animator.animatedValue as Int
                // Each frame writes topMargin and reassigns layoutParams to trigger layout;
                // reaching endY while in edge state restores state 1.
                mFloatViewParams.topMargin = value
                layoutParams = mFloatViewParams
                if (value == endY && mIsCling) {
                    mIsCling = false
                    mFloatLogo.setState(1)
                }
            }
            animator.duration = 800
            animator.setTarget(this)
            animator.start()
        }
    }

    /**
     * True only on API 28+ with notch adaptation on and a positive right safe inset;
     * suspendMoveEnd then skips the right-edge snap, so the logo goes left.
     */
    private fun needAdjustToLeft(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (needAdaptNorchScreen) {
                val cutout = rootWindowInsets.displayCutout
                if (cutout != null) {
                    return cutout.safeInsetRight > 0
                }
            }
        }
        return false
    }

    /**
     * 判断Android版本，以及当前浮标或者全屏屏幕的正负反转
     */
    private fun needAdjustToRight(): Boolean {
        // Mirror of needAdjustToLeft using the decor view insets: a positive left safe inset means
        // the logo must sit on the right.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (needAdaptNorchScreen) {
                val cutout = activity.window.decorView.rootWindowInsets?.displayCutout
                if (cutout != null) {
                    return cutout.safeInsetLeft > 0
                }
            }
        }
        return false
    }

    private fun removeRootViewFromDecorView() {
        val decorView = activity.window.decorView as ViewGroup
        val resourceId = ResourceUtils.getResourceId(activity, "g1_floatview_contentview_id")
        // Removes this view from the container, then the container itself, so the hidden bar goes
        // with it; nothing happens if the container is not found.
        decorView.findViewById<ViewGroup>(resourceId)?.run {
            removeView(this@GlobalFloatView)
            decorView.removeView(this)
        }
    }

    private fun removeRunnable() {
        // Cancels any pending edge-state switch; removeCallbacks matches this exact Runnable
        // instance.
        handler.removeCallbacks(clingBoundaryRunnable)
    }

    private fun saveMovePosition() {
        // getLastX and getLastY read these margins back on the next construction and in
        // setFloatViewPosition.
        mPresenter.saveLastPosition(
            activity,
            mFloatViewParams.marginStart,
            mFloatViewParams.topMargin
        )
    }

    private fun setFloatViewPosition(position: Int) {
        LogHelper.d(TAG, "setFloatViewPosition:$position")
        // Values other than 1 and 2 leave the layout unchanged.
        if (position != 1 && position != 2) {
            return
        }
        // Logo width as returned by DisPlayUtil.toDp; the right side places the logo at
        // mScreenWidth minus this, e.g. 1080 - 150 = 930.
        val floatLogoWidth = DisPlayUtil.toDp(activity, mFloatLogo.params.logoSize)
        val lastX = mPresenter.getLastX(activity)
        val lastY = mPresenter.getLastY(activity)
        mFloatViewParams.marginStart = lastX
        mFloatViewParams.topMargin = lastY

        when (position) {
            1 -> {
                mFloatViewParams.marginStart = lastX
            }
            2 -> {
                mFloatViewParams.marginStart = mScreenWidth - floatLogoWidth
            }
        }

        /**
         * 悬浮窗吸附可显示时，由方向切换时，需要调整图标方向，及position间距值
         */
        if (mIsCling && mPosition != position) {
            // In edge state, a side change picks state 2 for the start side (left in LTR, right in
            // RTL) and state 3 for the end side, then refreshes the logo for the new side.
            if ((position == 1 && DisPlayUtil.isLTR(activity)) || (position == 2 && !DisPlayUtil.isLTR(activity))) {
                mFloatLogo.setState(2)
            } else {
                mFloatLogo.setState(3)
            }
            mFloatLogo.refresh(position)
        }
        // mPosition is updated after the check above, which compares against the old side.
        mPosition = position
        layoutParams = mFloatViewParams
    }

    /**
     * 判断是否需要给GlobalHiddenBar添加顶部margin
     */
    private fun setHiddenBarTopMarginIfNeed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && DisPlayUtil.isScreenPortrait(activity)) {
            // Only API 28+ portrait with a non-empty cutout list can add a top margin.
            val params = mHiddenBar.layoutParams as LayoutParams
            val windowInsets =
                mRootView.rootWindowInsets ?: return
            val cutout = windowInsets.displayCutout
            if (cutout != null) {
                if (cutout.boundingRects.size == 0) {
                    return
                }
                val location = IntArray(2)
                mHiddenBar.hideView.getLocationOnScreen(location)
                val x0 = location[0]
                val y0 = location[1]
                // A zero coordinate means the bar is not yet placed on screen, so no adjustment is
                // made.
                if (x0 == 0 || y0 == 0) {
                    return
                }
                // Only the first bounding rect is checked; when it contains the hide view's
                // top-left corner, the bar is moved down by safeInsetTop.
                if (cutout.boundingRects[0].contains(x0, y0)) {
                    // 隐藏区域被刘海遮挡时，下移到安全区域
                    params.topMargin = cutout.safeInsetTop
                }
            }
        }
    }

    private fun showBar() {
        // Called on every ACTION_MOVE, so the background tracks whether the logo is over the hide
        // area while dragging.
        mHiddenBar.visibility = View.VISIBLE
        // 判断是否给GlobalHiddenBar添加顶部margin
        setHiddenBarTopMarginIfNeed()
        if (inHideLogoPosition()) {
            mHiddenBar.showBackground()
        } else {
            mHiddenBar.hideBackground()
        }
    }

    private fun suspendClingBoundary() {
        // Same start/end rule as setFloatViewPosition: state 2 on the start side for the layout
        // direction, state 3 on the other.
        if ((mPosition == 1 && DisPlayUtil.isLTR(activity)) || (mPosition == 2 && !DisPlayUtil.isLTR(
                activity
            ))
        ) {
            mFloatLogo.setState(2)
        } else {
            mFloatLogo.setState(3)
        }
        mFloatLogo.refresh(mPosition)
        layoutParams = mFloatViewParams
        // Setting mIsCling makes the next tap restore state 1 instead of clicking.
        mIsCling = true
    }

    /**
     * 悬浮窗停止移动，以及滑动到最左，最右边界的判断
     */
    private fun suspendMoveEnd() {
        // Three outcomes: forced right when a left cutout exists; right edge when the start margin
        // is at or past half the width and no right cutout forces left; otherwise the left edge at
        // margin 0. Example: width 1080, logo 150, margin 600 snaps to 930.
        if (needAdjustToRight()) {
            val logoWidth = DisPlayUtil.toDp(activity, mFloatLogo.params.logoSize)
            mFloatViewParams.marginStart = mScreenWidth - logoWidth
            mIsCling = false
            mPosition = 2
            mFloatLogo.setState(1)
            mFloatLogo.refresh(mPosition)
        } else if (!needAdjustToLeft() && mScreenWidth / 2 <= mFloatViewParams.marginStart) {
            val logoWidth = DisPlayUtil.toDp(activity, mFloatLogo.params.logoSize)
            mFloatViewParams.marginStart = mScreenWidth - logoWidth
        } else {
            mFloatViewParams.marginStart = 0
            mIsCling = false
            mPosition = 1
            mFloatLogo.setState(1)
            mFloatLogo.refresh(mPosition)
        }
        layoutParams = mFloatViewParams
        // Restarts the five-second timer, then persists the snapped margins.
        timerAgain()
        saveMovePosition()
    }

    private fun timerAgain() {
        // Removing first keeps at most one pending post of the runnable from this method.
        handler.removeCallbacks(clingBoundaryRunnable)
        handler.postDelayed(clingBoundaryRunnable, CLING_TIME)
    }

    private fun updateViewPosition() {
        val x: Int
        // In RTL the start margin is measured from the right, so the horizontal finger offset is
        // negated. Example in LTR: start margin 200 and a finger moving from 300 to 350 gives 250.
        if (DisPlayUtil.isLTR(activity)) {
            x = (mNowX - mTouchStartX).toInt()
        } else {
            x = (mTouchStartX - mNowX).toInt()
        }
        // 两者为正右负左
        mFloatViewParams.marginStart = x + initStartMargin
        // 上下为正下负上
        mFloatViewParams.topMargin = (mNowY - mTouchStartY).toInt() + initTopMargin
        // Clamping runs before layoutParams is applied, so an out-of-range margin is never laid
        // out.
        viewMoveRestrict()
        layoutParams = mFloatViewParams
    }

    /**
     * 用于处理屏幕移动到左右和上下边界时的情况，实现吸附功能
     */
    private fun viewMoveRestrict() {
        // Clamps the start margin to 0..mScreenWidth - logoWidth and the top margin to
        // 0..mScreenHeight - logoWidth; the logo width is used for the vertical bound too.
        val logoWidth = DisPlayUtil.toDp(activity, mFloatLogo.params.logoSize)
        if (mFloatViewParams.marginStart > mScreenWidth - logoWidth) {
            mFloatViewParams.marginStart = mScreenWidth - logoWidth
        } else if (mFloatViewParams.marginStart <= 0) {
            mFloatViewParams.marginStart = 0
        }

        if (mFloatViewParams.topMargin >= mScreenHeight - logoWidth) {
            mFloatViewParams.topMargin = mScreenHeight - logoWidth
        } else if (mFloatViewParams.topMargin <= 0) {
            mFloatViewParams.topMargin = 0
        }
    }

    fun destroy() {
        // hide() runs first so the timer, watcher and bar are stopped before the container is
        // detached.
        hide()
        removeRootViewFromDecorView()
        clearAnimation()
        mFloatLogo.clearAnimation()
        mHiddenBar.clearAnimation()
        mIsMove = false
        mIsCling = false
        mIsShowing = false
        // Stops sensor callbacks that would otherwise call setFloatViewPosition after destroy.
        orientationEventListener?.disable()
        removeRunnable()
    }

    fun hide() {
        hideBar()
        removeRunnable()
        mIsMove = false
        mIsShowing = false
        visibility = View.GONE
        mFloatLogo.hide()
        // While hidden, size changes are not seen; show() creates a new watcher.
        disposeWatcher()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LogHelper.d(TAG, "onConfigurationChanged")
        // With the user center enabled, configuration changes leave the logo untouched.
        if (mPresenter.isUserCenterEnabled()) {
            return
        }

        // show() posts the timer, so removeRunnable right after cancels it before the size is
        // recomputed; the timer is posted again at the end.
        show()
        removeRunnable()
        updateScreenSize()
        val floatLogoWidth = DisPlayUtil.toDp(activity, mFloatLogo.params.logoSize)

        val marginStart = mFloatViewParams.marginStart
        var topMargin = mFloatViewParams.topMargin
        // Only a top margin beyond the new height is pulled back; e.g. top 1800 with height 1080
        // and logo 150 becomes 930.
        if (topMargin > mScreenHeight) {
            topMargin = mScreenHeight - floatLogoWidth
        }
        // 2为横屏
        if (newConfig.orientation == 2) {
            if (mPosition == 2) {
                mFloatViewParams.marginStart = mScreenWidth - floatLogoWidth
                mFloatViewParams.topMargin = topMargin
            } else {
                mFloatViewParams.marginStart = marginStart
                mFloatViewParams.topMargin = topMargin
            }
        } else if (newConfig.orientation == 1) {
            if (mPosition == 2) {
                // 2为右侧
                mFloatViewParams.marginStart = mScreenWidth - floatLogoWidth
                mFloatViewParams.topMargin = topMargin
            } else {
                // 1为左侧
                mFloatViewParams.marginStart = marginStart
                mFloatViewParams.topMargin = topMargin
            }
        }
        layoutParams = mFloatViewParams
        handler.postDelayed(clingBoundaryRunnable, CLING_TIME)
    }

    /**
     * Always returns true, so the view keeps receiving the gesture after ACTION_DOWN.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        mNowX = event.rawX
        mNowY = event.rawY
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Pressing cancels the pending edge-state switch; the release restarts it through
                // suspendMoveEnd.
                removeRunnable()
                mIsMove = false
                mTouchStartX = event.rawX
                mTouchStartY = event.rawY
                initStartMargin = mFloatViewParams.marginStart
                initTopMargin = mFloatViewParams.topMargin
            }
            MotionEvent.ACTION_MOVE -> {
                // 防止在移动中去计算上下拖动还是左右
                mMoveStartY = -1
                mMoveEndY = -1
                showBar()
                // Any move, even one below UP_DISTANCE, shows the hidden bar and puts the logo
                // into state 1.
                mFloatLogo.setState(1)
                mIsMove = true
                updateViewPosition()
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // mPosition is recomputed from the drop point before hiding or snapping.
                judgeLogoPosition()
                if (isHideLogo()) {
                    return true
                }

                // suspendMoveEnd may clear mIsCling; the earlier value is restored for a tap, so
                // handleLogoClick can tell a tap on an edge-state logo from a click.
                val wasCling = mIsCling
                suspendMoveEnd()
                hideBar()
                mIsMove = false
                if (!isOverSmallDistance(event)) {
                    mIsCling = wasCling
                    handleLogoClick()
                }
            }
        }
        return true
    }

    override fun onViewSizeChanged(view: View?, width: Int, height: Int) {
        // Only the width is taken from the watched view; mScreenHeight keeps its last value.
        mScreenWidth = width
        // 浮标不可显示时，不吸附边界
        if (!mIsShowing) {
            return
        }
        // 横竖屏或分屏时重新进行靠边处理
        suspendMoveEnd()
    }

    /**
     *  根据[FunctionInfo]中的红点状态属性来确定是否显示红点
     */
    fun setLogoRedPointState() {
        // The presenter derives the red point flag from functionInfo.
        mFloatLogo.setRedPointState(mPresenter.hasRedPoint(functionInfo))
    }

    fun show() {
        // Resets to state 1 and restarts the timer; because mIsCling is cleared, the logo is not
        // in edge state until the timer fires.
        removeRunnable()
        visibility = View.VISIBLE
        setLogoRedPointState()
        mFloatLogo.setState(1)
        mIsCling = false

        mIsShowing = true
        mFloatLogo.show()
        handler.postDelayed(clingBoundaryRunnable, CLING_TIME)
        initWatcher()
        // Replays the last moveLogo animation in reverse once and clears the stored range.
        if (mMoveStartY != -1 && mMoveEndY != -1) {
            moveLogo(mMoveEndY, mMoveStartY)
            mMoveStartY = -1
            mMoveEndY = -1
        }
    }

    /**
     *  直接设置红点状态
     */
    fun setLogoRedPointState(hasRedDot: Boolean) {
        mFloatLogo.setRedPointState(hasRedDot)
    }

    /**
     * One shared instance, so removeCallbacks in removeRunnable and timerAgain can cancel what
     * show, timerAgain and onConfigurationChanged posted.
     */
    private var clingBoundaryRunnable = Runnable { suspendClingBoundary() }
}
