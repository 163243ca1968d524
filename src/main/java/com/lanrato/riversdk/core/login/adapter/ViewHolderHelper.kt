package com.lanrato.riversdk.core.login.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * View holder of AbsRecyclerAdapter: finds the item's views by id.
 */
class ViewHolderHelper(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun <V : View> findViewById(id: Int): V? {
        return itemView.findViewById(id)
    }

    fun setText(id: Int, text: CharSequence?): ViewHolderHelper {
        findViewById<TextView>(id)?.text = text
        return this
    }
}
