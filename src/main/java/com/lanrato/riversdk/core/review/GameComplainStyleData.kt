package com.lanrato.riversdk.core.review

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

/**
 * Game Review
 * 视觉样式对象
 * @property bgResId 背景图资源 id
 * @property closeResId 关闭按钮图
 * @property btnResId 按钮图
 * @property etBgResId 输入框背景图
 * @property textColor 文本颜色
 * @property themeColor 主题色
 * @property defaultColor 默认颜色
 */
data class GameComplainStyleData(
        @DrawableRes val bgResId: Int,
        @DrawableRes val closeResId: Int,
        @DrawableRes val btnResId: Int,
        @DrawableRes val etBgResId: Int,
        @ColorInt val textColor: Int,
        @ColorInt val themeColor: Int,
        @ColorInt val defaultColor: Int,
        @ColorInt val hlColor: Int,
        @ColorInt val hintTextColor: Int
)
