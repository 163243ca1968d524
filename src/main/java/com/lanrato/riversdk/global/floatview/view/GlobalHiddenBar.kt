/*
 * Wraps an inflated hidden-bar layout in a FrameLayout and exposes its content area, its size and
 * a way to switch that area's background on or off.
 */
package com.lanrato.riversdk.global.floatview.view

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import com.lanrato.riversdk.common.utils.ResourceUtils

class GlobalHiddenBar(context: Context) : FrameLayout(context) {
    private var mHiddenArea: View

    init {
        val rootView =
            View.inflate(context, ResourceUtils.getLayoutId(context, "g1_sdk_floatview_hidden_bar"), null)
        mHiddenArea =
            rootView.findViewById(ResourceUtils.getResourceId(context, "rl_content"))
        addView(rootView)
    }

    /**
     * Both sizes read measured values, so they are 0 until a layout pass has measured the bar.
     */
    val hiddenAreaWidth: Int
        get() = mHiddenArea.measuredWidth

    /**
     * Unlike the width, this is the whole bar's height, not the content area's.
     */
    val hiddenAreaHeight: Int
        get() = measuredHeight

    val hideView: View
        get() = mHiddenArea

    fun hideBackground() {
        mHiddenArea.setBackgroundColor(Color.TRANSPARENT)
    }

    fun showBackground() {

        mHiddenArea
            .setBackgroundResource(
                ResourceUtils.getDrawableId(
                    context,
                    "g1_sdk_floatview_hidden_area_bg"
                )
            )
    }
}
