/*
 * Callback contract that hands a clicked CalendarDayView to its listener.
 */
package com.chad.mexicocalendario.interfaces

import com.chad.mexicocalendario.views.CalendarDayView

interface OnDayViewClickListener {
    fun onDayViewClick(view: CalendarDayView)
}
