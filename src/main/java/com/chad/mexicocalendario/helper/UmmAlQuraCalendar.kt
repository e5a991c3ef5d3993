package com.chad.mexicocalendario.helper

import java.time.LocalDate
import java.time.chrono.HijrahDate
import java.time.temporal.ChronoField
import java.util.Calendar

/**
 * The Umm al-Qura Hijri date of a Gregorian day, read with Calendar's field constants; MONTH is
 * 1-based (1 = Muharram).
 */
class UmmAlQuraCalendar(time: Calendar) {
    /**
     * Calendar.MONTH is zero-based and LocalDate's month is one-based, hence the + 1. Time of day
     * is ignored, and dates outside the Hijrah chronology's range throw.
     */
    private val date = HijrahDate.from(LocalDate.of(time[Calendar.YEAR], time[Calendar.MONTH] + 1, time[Calendar.DAY_OF_MONTH]))

    /**
     * Only YEAR, MONTH and DAY_OF_MONTH are answered; any other field throws.
     */
    operator fun get(field: Int): Int = when (field) {
        Calendar.YEAR -> date[ChronoField.YEAR]
        Calendar.MONTH -> date[ChronoField.MONTH_OF_YEAR]
        Calendar.DAY_OF_MONTH -> date[ChronoField.DAY_OF_MONTH]
        else -> throw IllegalArgumentException("field $field")
    }
}
