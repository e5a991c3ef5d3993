/*
 * Holds a RecyclerView adapter's rows in a mutable list and sends the matching insert, change and
 * remove notices for each edit. Subclasses give a layout per view type through
 * getItemResourceLayout, which getView inflates, and build holders in buildViewHolder; binding
 * hands the item at a position to the holder's bind.
 */
package com.chad.mexicocalendario.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList

abstract class BaseListAdapter<T, VH : BaseViewHolder<*>>(context: Context?) : RecyclerView.Adapter<VH>() {

    protected var context: Context?
    var onItemClickListener: OnItemClickListener? = null
        set(onItemClickListener) {
            field = onItemClickListener
        }
    protected var items: MutableList<T>
    protected var viewTypes = 0

    init {
        this.context = context
        this.items = ArrayList()
    }

    @LayoutRes
    protected abstract fun getItemResourceLayout(viewType: Int): Int

    abstract fun buildViewHolder(parent: ViewGroup, viewType: Int): VH

    override fun getItemCount(): Int {
        return items.size
    }

    protected fun getView(parent: ViewGroup, viewType: Int): View {
        val layoutInflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because the RecyclerView adds the row itself; the parent only
        // supplies layout params.
        return layoutInflater.inflate(getItemResourceLayout(viewType), parent, false)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        if (holder != null) {
            val item = items[position]
            holder.bind(item)
        }
    }

    fun getItem(position: Int): T {
        return items[position]
    }

    private fun add(item: T) {
        items.add(item)
        notifyItemInserted(items.size - 1)
    }

    /**
     * Items are added and notified one at a time, so adding three items to a list of two sends
     * inserts at 2, 3 and 4.
     */
    fun addAll(items: List<T>) {
        for (item in items) {
            add(item)
        }
    }

    fun addOrUpdate(item: T) {
        // indexOf matches by equals, so an equal item replaces the first match in place; otherwise
        // it is appended.
        val position = items.indexOf(item)
        if (position >= 0) {
            items[position] = item
            notifyItemChanged(position)
        } else {
            add(item)
        }
    }

    fun remove(item: T) {
        val position = items.indexOf(item)
        if (position > -1) {
            items.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    fun insert(item: T, position: Int) {
        // position may range from 0 to the current size; anything outside throws from the list.
        items.add(position, item)
        notifyItemInserted(position)
    }

    fun clear() {
        // The count is taken before clearing, so the range removed covers every shown row.
        val removed = itemCount
        items.clear()
        notifyItemRangeRemoved(0, removed)
    }

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int)
    }
}
