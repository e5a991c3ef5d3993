/*
 * Callback contract through which a selected CalendarDate is handed to its listener.
 */
package com.chad.mexicocalendario.interfaces

import com.chad.mexicocalendario.models.CalendarDate

interface OnDateSelectedListener {
    fun onDateSelected(date: CalendarDate)
}
