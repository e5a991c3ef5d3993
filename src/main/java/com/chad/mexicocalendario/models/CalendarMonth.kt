package com.chad.mexicocalendario.models

import java.util.Calendar

/**
 * One month of the calendar pager; month is zero-based like Calendar.MONTH.
 */
class CalendarMonth(calendar: Calendar) {
    /**
     * Months carry into the year: month 10 of 2026 with offset 2 gives month 0 of 2027, and offset
     * −12 gives month 10 of 2025.
     */
    val month = calendar[Calendar.MONTH]
    val year = calendar[Calendar.YEAR]

    /** The month [offset] months after [month] (before it when negative). */
    constructor(month: CalendarMonth, offset: Int) :
        this(Calendar.getInstance().apply { clear(); set(month.year, month.month, 1); add(Calendar.MONTH, offset) })
}
