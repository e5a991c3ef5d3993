/*
 * Relays a day-click broadcast to a CalendarDayView click listener. onReceive acts only on the
 * action "action_calendar_day_view_click", reads a long time value from the extras, wraps it in a
 * CalendarDate and calls the listener. It does nothing when the extras or the listener are null.
 */
package com.chad.mexicocalendario.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.chad.mexicocalendario.models.CalendarDate
import com.chad.mexicocalendario.views.CalendarDayView

class DayViewClickReceiver(private val mListener: CalendarDayView.OnCalendarDayViewClickListener?) : BroadcastReceiver(){

    override fun onReceive(context: Context?, intent: Intent) {
        // listen to the subscribed action

        if(intent.action == "action_calendar_day_view_click"){
            val extras = intent.extras ?: return
            // retrieve serialized data from extra
            val time = extras.getLong("extra_calendar_day_view_data")
            // deserialize to calendar date
            val calendarDate = CalendarDate(time)
            // trigger listener
            mListener?.OnCalendarDayViewClick(calendarDate)
        }
    }
}
