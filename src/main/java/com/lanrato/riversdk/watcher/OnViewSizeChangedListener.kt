package com.lanrato.riversdk.watcher

import android.view.View

/**
 * Told when a watched view changes size.
 */
interface OnViewSizeChangedListener {
    fun onViewSizeChanged(view: View?, width: Int, height: Int)
}
