/*
 * Builds a logo image with a red point badge layered over it. Builder fills a Params object that
 * the constructor reads once to size and place both children. setState only stores a state, and
 * the next refresh(position) draws it by swapping the logo drawable and moving the badge to the
 * top start or top end. The badge's visibility depends on both the flag from setRedPointState and
 * the state, and it is worked out again on each refresh and each flag change.
 */
package com.lanrato.riversdk.core.floatview.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.lanrato.riversdk.common.utils.DisPlayUtil
import com.lanrato.riversdk.common.utils.ResourceUtils

/**
 * The float view's logo with its red point. State 1 shows the full logo, 2 the logo hidden at
 * the left edge, 3 the logo hidden at the right edge.
 */
class FloatLogo private constructor(context: Context, val params: Params) : FrameLayout(context) {

    /** Sizes in dp and drawable names of the logo. */
    class Params {
        var logoResName: String = ""
        var logoSize: Int = 0
        var hideLeftLogoResName: String = ""
        var hideRightLogoResName: String = ""
        var redPointPicResName: String = ""
        var redPointMargin: Int = 0
        var redPointSize: Int = 0
        var logoImgUrl: String = ""
    }

    private val logoView = ImageView(context)
    private val redPointView = ImageView(context)
    private var state = 1
    private var hasRedPoint = false

    /**
     * The red point is added second, so the FrameLayout draws it over the logo. Its size and
     * margin go through DisPlayUtil.toDp before they are used as layout sizes, and the closing
     * refresh(1) draws state 1 with the badge at the top end.
     */
    init {
        val logoPx = DisPlayUtil.toDp(context, params.logoSize)
        addView(logoView, LayoutParams(logoPx, logoPx))
        val redPx = DisPlayUtil.toDp(context, params.redPointSize)
        val redParams = LayoutParams(redPx, redPx, Gravity.TOP or Gravity.END)
        val margin = DisPlayUtil.toDp(context, params.redPointMargin)
        redParams.topMargin = margin
        redParams.marginEnd = margin
        redPointView.setImageResource(ResourceUtils.getDrawableId(context, params.redPointPicResName))
        addView(redPointView, redParams)
        refresh(1)
    }

    /**
     * Only stores the state; nothing changes on screen until refresh runs, so call refresh after
     * it.
     */
    fun setState(state: Int) {
        this.state = state
    }

    /**
     * Redraws the logo for the current state; position 1 is the left edge, 2 the right edge.
     */
    fun refresh(position: Int) {
        // Any state other than 2 or 3 falls to the full logo; for example, state 1 with position 2
        // shows the full logo with the badge at the top start, visible if the flag is set.
        when (state) {
            2 -> logoView.setImageResource(ResourceUtils.getDrawableId(context, params.hideLeftLogoResName))
            3 -> logoView.setImageResource(ResourceUtils.getDrawableId(context, params.hideRightLogoResName))
            else -> showFullLogo()
        }
        val redParams = redPointView.layoutParams as LayoutParams
        redParams.gravity = Gravity.TOP or (if (position == 2) Gravity.START else Gravity.END)
        redPointView.layoutParams = redParams
        updateRedPoint()
    }

    fun setRedPointState(hasRedPoint: Boolean) {
        this.hasRedPoint = hasRedPoint
        updateRedPoint()
    }

    fun show() {
        visibility = View.VISIBLE
        // Resets the badge to the top end but keeps the stored state, so after setState(2) this
        // shows the left hidden logo.
        refresh(1)
    }

    fun hide() {
        visibility = View.GONE
    }

    private fun showFullLogo() {
        // With a URL, Glide loads it through the application context and shows the local drawable
        // as a placeholder until it arrives.
        if (params.logoImgUrl.isNotEmpty()) {
            Glide.with(context.applicationContext)
                .load(params.logoImgUrl)
                .placeholder(ResourceUtils.getDrawableId(context, params.logoResName))
                .into(logoView)
        } else {
            logoView.setImageResource(ResourceUtils.getDrawableId(context, params.logoResName))
        }
    }

    private fun updateRedPoint() {
        // The red point shows only on the full logo.
        redPointView.visibility = if (hasRedPoint && state == 1) View.VISIBLE else View.GONE
    }

    class Builder {
        private val params = Params()

        fun setLogoResName(name: String) = apply { params.logoResName = name }

        fun setLogoParams(sizeDp: Int) = apply { params.logoSize = sizeDp }

        fun setHideLeftLogoResName(name: String) = apply { params.hideLeftLogoResName = name }

        fun setHideRightLogoResName(name: String) = apply { params.hideRightLogoResName = name }

        fun setRedPointPicResName(name: String) = apply { params.redPointPicResName = name }

        fun setRedPointMargin(marginDp: Int) = apply { params.redPointMargin = marginDp }

        fun setRedPointParams(sizeDp: Int) = apply { params.redPointSize = sizeDp }

        fun setLogoImgUrl(url: String) = apply { params.logoImgUrl = url }

        fun build(context: Context): FloatLogo = FloatLogo(context, params)
    }
}
