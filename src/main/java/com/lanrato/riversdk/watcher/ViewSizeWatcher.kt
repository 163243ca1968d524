/*
 * Listens for layout changes on one view and reports to the set listener only when the width or
 * height differs from the previous layout. startWatch registers the listener, and dispose
 * unregisters it and drops the listener.
 */
package com.lanrato.riversdk.watcher

import android.view.View

/**
 * Watches the size of a view through layout changes.
 */
class ViewSizeWatcher(private val view: View) : View.OnLayoutChangeListener {

    private var listener: OnViewSizeChangedListener? = null

    fun setOnViewSizeChangedListener(listener: OnViewSizeChangedListener?) {
        this.listener = listener
    }

    fun startWatch() {
        // Removing first keeps repeated startWatch calls from registering twice, which would
        // report each change twice.
        view.removeOnLayoutChangeListener(this)
        view.addOnLayoutChangeListener(this)
    }

    fun dispose() {
        view.removeOnLayoutChangeListener(this)
        listener = null
    }

    override fun onLayoutChange(
        v: View?, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        val width = right - left
        val height = bottom - top
        if (width != oldRight - oldLeft || height != oldBottom - oldTop) {
            listener?.onViewSizeChanged(v, width, height)
        }
    }
}
