/*
 * Makes a whole row clickable: each holder registers itself as its item view's click listener and
 * forwards clicks, with the adapter position, to the listener passed in, if any.
 */
package com.chad.mexicocalendario.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder<T>(itemView: View, onItemClickListener: BaseListAdapter.OnItemClickListener?) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
    private val onItemClickListener: BaseListAdapter.OnItemClickListener?

    abstract fun bind(item: Any?)

    init {
        this.onItemClickListener = onItemClickListener
        itemView.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(view, adapterPosition)
        }
    }
}
