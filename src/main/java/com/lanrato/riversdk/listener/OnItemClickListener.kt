/*
 * Callback for a clicked item, given its view, item and position.
 */
package com.lanrato.riversdk.listener

import android.view.View

interface OnItemClickListener<T> {
    fun onItemClick(view: View, bean: T, position: Int)
}
