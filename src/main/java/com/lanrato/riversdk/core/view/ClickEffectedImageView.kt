/*
 * drawableStateChanged runs on every drawable state change, press and release included, and sets
 * alpha to 0.6 while pressed and to 1 otherwise.
 */
package com.lanrato.riversdk.core.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

/**
 * An ImageView that dims while pressed, so a tap shows.
 */
class ClickEffectedImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ImageView(context, attrs) {

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        alpha = if (isPressed) PRESSED_ALPHA else 1f
    }

    companion object {
        private const val PRESSED_ALPHA = 0.6f
    }
}
