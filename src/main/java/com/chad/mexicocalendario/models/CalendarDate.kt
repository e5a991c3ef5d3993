/*
 * Copies the day, month, year and weekday out of a Calendar at construction, so later changes to
 * that Calendar do not affect it. The secondary constructors build the Calendar from day, month
 * and year, or from epoch millis.
 */
package com.chad.mexicocalendario.models

import com.chad.mexicocalendario.helper.Utils
import java.util.Calendar

/**
 * One calendar day; month is zero-based like Calendar.MONTH and dayOfWeek follows
 * Calendar.DAY_OF_WEEK (1 = Sunday).
 */
class CalendarDate(calendar: Calendar, val isFree: Boolean = false) {
    val day = calendar[Calendar.DAY_OF_MONTH]
    val month = calendar[Calendar.MONTH]
    val year = calendar[Calendar.YEAR]
    val dayOfWeek = calendar[Calendar.DAY_OF_WEEK]

    constructor(day: Int, month: Int, year: Int, isFree: Boolean) :
        this(Calendar.getInstance().apply { clear(); set(year, month, day) }, isFree)

    constructor(timeInMillis: Long) : this(Calendar.getInstance().apply { this.timeInMillis = timeInMillis })

    fun monthToStringName(): String = Utils.monthToString(month)
}
