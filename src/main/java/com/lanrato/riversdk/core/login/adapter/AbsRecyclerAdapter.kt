/*
 * Keeps items in data and shows each one with the layout its subclass picks; that layout id is
 * also the view type, so onCreateViewHolder inflates viewType directly. add and addAll append and
 * notify the inserted range: addAll of 2 items onto 3 reports start 3, count 2. Edits made
 * straight to data need the caller to notify.
 */
package com.lanrato.riversdk.core.login.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView adapter over a list: subclasses give the item layout and bind each item.
 * The layout id of an item is its view type.
 */
abstract class AbsRecyclerAdapter<T>(private val context: Context) : RecyclerView.Adapter<ViewHolderHelper>() {

    val data: MutableList<T> = ArrayList()

    private var onItemClickListener: OnItemClickListener? = null

    abstract fun getLayoutResId(item: T?): Int

    abstract fun onUpdate(helper: ViewHolderHelper, item: T?, position: Int)

    fun add(item: T) {
        data.add(item)
        notifyItemInserted(data.size - 1)
    }

    fun addAll(items: Collection<T>) {
        val start = data.size
        data.addAll(items)
        notifyItemRangeInserted(start, items.size)
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        onItemClickListener = listener
    }

    override fun getItemCount(): Int = data.size

    override fun getItemViewType(position: Int): Int = getLayoutResId(data[position])

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderHelper {
        return ViewHolderHelper(LayoutInflater.from(context).inflate(viewType, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolderHelper, position: Int) {
        // The position is read at click time, so it stays correct after inserts; clicks on a
        // holder with no position are dropped.
        holder.itemView.setOnClickListener { view ->
            val pos = holder.bindingAdapterPosition
            if (pos != RecyclerView.NO_POSITION) {
                onItemClickListener?.onItemClick(holder, view, pos)
            }
        }
        onUpdate(holder, data[position], position)
    }

    interface OnItemClickListener {
        fun onItemClick(holder: RecyclerView.ViewHolder?, view: View?, position: Int)
    }
}
