/*
 * Turns a list of EventAlarm items into calendar rows, with one holder type binding every row. The
 * adapter-wide viewTypes flag picks between the plain event layout and the alarm layout. Call
 * setViewType before rows are created, because getItemResourceLayout reads viewTypes when each row
 * is inflated. The holder reads fields packed in the name of midnight entries and colors the other
 * entries by colorIndex or day.
 */
package com.chad.mexicocalendario.feature.main

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chad.mexicocalendario.R
import com.chad.mexicocalendario.base.BaseListAdapter
import com.chad.mexicocalendario.base.BaseViewHolder
import com.chad.mexicocalendario.helper.Utils
import com.chad.mexicocalendario.models.EventAlarm

class MainAdapter(context: Context) : BaseListAdapter<EventAlarm, BaseViewHolder<*>>(context) {
    override fun getItemResourceLayout(viewType: Int): Int {
        // Any viewTypes other than 0 selects the alarm layout, and the per-item viewType argument
        // is not consulted.
        return if (viewTypes == 0) R.layout.view_event else {
            R.layout.view_event_alarm
        }
    }

    //TODO LISTA PARA ALTERNAR ENTRE LA VISTA HOME O LA ALARMA
    fun setViewType(viewType: Int) {
        viewTypes = viewType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EnglishHolder {
        // Both branches build the same holder, so only the layout inflated by getView differs
        // between the two modes.
        return if (viewTypes == 0) EnglishHolder(getView(parent, viewType), onItemClickListener) else {
            EnglishHolder(getView(parent, viewType), onItemClickListener)
        }
    }

    override fun buildViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        return onCreateViewHolder(parent, viewType)
    }

    override fun getItemId(position: Int): Long {
        // Stable IDs equal positions, so an item's ID changes when items before it are inserted or
        // removed.
        return position.toLong()
    }

    inner class EnglishHolder(itemView: View, onItemClickListener: OnItemClickListener?) : BaseViewHolder<EventAlarm?>(itemView, onItemClickListener) {
        private val tvName: TextView
        private val tvDate: TextView
        override fun bind(item: Any?) {
            val alarm: EventAlarm = item as? EventAlarm ?: return
            //TODO  ESTA ALARMA ES PARA CUANDO YA ES POR LAS FECHAS EN LAS CUALES YA SE PROGRAMARÁ
            if (alarm.hour == 0 && alarm.minute == 0 && alarm.name!!.split(":").toTypedArray()[3] == "off") {
                tvName.text = alarm.name!!.split(":").toTypedArray()[4]
                tvName.setTextColor(context!!.resources.getColor(R.color.red))
                tvDate.text = alarm.name!!.split(":").toTypedArray()[0]
                tvDate.setBackgroundColor(context!!.resources.getColor(R.color.white))
                tvDate.setTextColor(context!!.resources.getColor(R.color.red))
            } else if (alarm.hour == 0 && alarm.minute == 0) {
                tvName.text = alarm.name!!.split(":").toTypedArray()[4]
                tvName.setTextColor(context!!.resources.getColor(R.color.black))
                tvDate.text = alarm.name!!.split(":").toTypedArray()[0]
                tvDate.setBackgroundColor(context!!.resources.getColor(R.color.white))
                tvDate.setTextColor(context!!.resources.getColor(R.color.black))
            } else {
                tvName.text = alarm.name!!
                tvDate.text = alarm.day.toString()
                //TODO POR SI ES LA FECHA DE PRUEBA
                if (alarm.colorIndex != null && alarm.colorIndex != 0) {
                    tvDate.setTextColor(context!!.resources.getColor(Utils.colorDate(alarm.colorIndex!!)))
                    tvName.setTextColor(context!!.resources.getColor(Utils.colorDate(alarm.colorIndex!!)))
                } else {
                    tvDate.setTextColor(context!!.resources.getColor(Utils.colorDate(alarm.day!!)))
                    tvName.setTextColor(context!!.resources.getColor(Utils.colorDate(alarm.day!!)))
                }
            }
        }

        /**
         * The views are looked up once per holder and reused on every bind.
         */
        init {
            tvName = itemView.findViewById(R.id.tvName)
            tvDate = itemView.findViewById(R.id.tvDate)
        }
    }
}
