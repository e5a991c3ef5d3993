/*
 * Binds each note of a day to an item_note row that shows its 1-based number and its name, plus a
 * zero-padded time when a reminder is set. EnglishHolder builds and fills the rows. A tap on a
 * row's root layout is passed, with its adapter position, to the ItemClickListener set through
 * setClickListener.
 */
package com.chad.mexicocalendario.feature.note

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.mexicocalendario.R
import com.chad.mexicocalendario.base.BaseListAdapter
import com.chad.mexicocalendario.base.BaseViewHolder
import com.chad.mexicocalendario.models.EventAlarm

class NoteAdapter(context: Context) : BaseListAdapter<EventAlarm, BaseViewHolder<*>>(context) {

    private var mClickListener: ItemClickListener? = null

    override fun buildViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        return onCreateViewHolder(parent, viewType)
    }

    fun setViewType(viewType: Int) {
        viewTypes = viewType
    }

    /**
     * Ids follow the row position, not the note's own id.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemResourceLayout(viewType: Int): Int {
        // Every view type uses this same layout.
        return R.layout.item_note
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EnglishHolder {
        return EnglishHolder(
            getView(parent, viewType), onItemClickListener
        )
    }

    // parent activity will implement this method to respond to click events
    interface ItemClickListener {
        fun onItemClick(view: View?, position: Int)
    }

    fun setClickListener(itemClickListener: ItemClickListener?) {
        mClickListener = itemClickListener
    }

    inner class EnglishHolder(itemView: View, onItemClickListener: OnItemClickListener?) :
        BaseViewHolder<EventAlarm>(itemView, onItemClickListener), View.OnClickListener {
        private val tvNo: TextView = itemView.findViewById(R.id.tvNo)

        private val tvName: TextView = itemView.findViewById(R.id.tvName)

        private val tvTime: TextView = itemView.findViewById(R.id.tvTime)

        private var llRoot: LinearLayout = itemView.findViewById(R.id.llRoot)

        /**
         * This block runs after llRoot is assigned above it; placing it earlier would touch an
         * uninitialized property.
         */
        init {
            llRoot.setOnClickListener(this)
        }

        private var ivReminder: ImageView = itemView.findViewById(R.id.ivReminder)

        override fun bind(item: Any?) {
            val alarm = item as? EventAlarm
            if (alarm != null) {
                // Numbering is 1-based, so position 2 is shown as "3.".
                tvNo.text = "" + (adapterPosition + 1) + "."
                tvName.text = "" + alarm.name
                // Hour and minute must be non-null; values under 10 get a leading zero, so 9 and 5
                // give 09:05.
                val hour = alarm.hour!!
                val minute = alarm.minute!!
                val hourText = if (hour < 10) "0$hour" else "$hour"
                val minuteText = if (minute < 10) "0$minute" else "$minute"
                tvTime.setText(hourText + ":" + minuteText)
                // Without a reminder, the icon keeps its space while the time is removed from the
                // layout.
                if (alarm.isReminder != null && alarm.isReminder == 1) {
                    ivReminder.visibility = View.VISIBLE
                    tvTime.setVisibility(View.VISIBLE)
                } else {
                    ivReminder.visibility = View.INVISIBLE
                    tvTime.setVisibility(View.GONE)
                }
            }
        }

        override fun onClick(v: View?) {
            // Clicks do nothing until setClickListener has been called with a listener.
            if (mClickListener != null) {
                mClickListener!!.onItemClick(v, getAdapterPosition())
            }
        }
    }
}
