/*
 * Gives a view a solid background color that darkens while pressed, building the pressed shade
 * from the base color and logging instead of throwing on failure.
 */
package com.lanrato.riversdk.locale

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import com.lanrato.riversdk.common.log.LogHelper

/**
 * <View的辅助工具类>
 */
object ViewHelper {
    fun setViewBackground(view: View, color: Int) {
        try {
            val stateListDrawable = StateListDrawable()
            val normalDrawable = ColorDrawable(color)
            // 按压状态的颜色, 取正常颜色的80%
            val pressDrawable = ColorDrawable(ColorHelper.scaleColor(color, 0.8f))
            // Order matters: StateListDrawable uses the first matching entry and the empty state
            // set matches everything, so the pressed state must be added first.
            stateListDrawable.addState(intArrayOf(android.R.attr.state_pressed), pressDrawable)
            stateListDrawable.addState(intArrayOf(), normalDrawable)
            view.background = stateListDrawable
        } catch (e: Exception) {
            LogHelper.e("setViewBackColor", e.message)
        }
    }
}
