package com.chad.mexicocalendario.views

import android.content.Context
import android.content.Intent
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.chad.mexicocalendario.R
import com.chad.mexicocalendario.helper.PreferenceHelper
import com.chad.mexicocalendario.helper.Utils
import com.chad.mexicocalendario.models.CalendarDate
import java.util.Calendar

/**
 * One day cell of the month grid: its day number, and the Hijri day under it in Hijri mode.
 * Days of the neighbouring months are grey, public holidays red, and a day with notes sits on
 * the oval of its colour. A tap broadcasts the day's millis locally to DayViewClickReceiver.
 */
class CalendarDayView(context: Context, val date: Calendar, inMonth: Boolean) : AppCompatTextView(context) {

    interface OnCalendarDayViewClickListener {
        fun OnCalendarDayViewClick(day: CalendarDate?)
    }

    interface OnCalendarSlideClickListener {
        fun OnCalendarDayViewSlide(month: Int?, year: Int?)
    }

    init {
        val preferenceHelper = PreferenceHelper(context)
        val day = date[Calendar.DAY_OF_MONTH]
        val month = date[Calendar.MONTH]
        val year = date[Calendar.YEAR]
        // The key uses the zero-based month, so 20 December 2030 is "20/11/2030". The "alarm_" and
        // "color_" keys share this form.
        val key = "$day/$month/$year"
        gravity = Gravity.CENTER
        // The "ismuslim" preference adds the Hijri day on a second line.
        text = if (preferenceHelper.getBoolean("ismuslim", false)) "$day\n${Utils.dateHijriah(year, month, day)}" else "$day"
        // Grey wins for neighbouring months even when their date is marked as a holiday.
        val color = when {
            !inMonth -> R.color.gray2
            preferenceHelper.getBoolean(key) -> R.color.red
            else -> R.color.black
        }
        setTextColor(context.resources.getColor(color))
        if (preferenceHelper.getBoolean("alarm_$key")) {
            setBackgroundResource(Utils.colorDateTwo(preferenceHelper.getInt("color_$key")))
            // Only in-month days turn white on the oval; neighbour days keep grey.
            if (inMonth) setTextColor(context.resources.getColor(R.color.white))
        }
        setOnClickListener {
            val intent = Intent("action_calendar_day_view_click")
            // Only the millis travel, and the receiver rebuilds the date from them. A local
            // broadcast never leaves the app.
            intent.putExtra("extra_calendar_day_view_data", date.timeInMillis)
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }
    }
}
