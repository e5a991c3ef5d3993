/*
 * Turns Gregorian dates into Umm al-Qura Hijri text and maps small integers to localized month and
 * weekday names or colour and drawable resource ids. It also reads the screen size. Each date
 * method builds a java.util.Calendar from the given year, 0-based month and day, pins the time to
 * 01:59:59, wraps it in UmmAlQuraCalendar and reads fields from the result. Every string lookup
 * goes through App.appContext, so it must be set before these methods run, or the !! operator
 * throws. Inputs outside a mapping's range fall back to an empty string, a fixed literal or 0.
 */
package com.chad.mexicocalendario.helper

import android.content.Context
import android.graphics.Point
import android.view.WindowManager
import com.chad.mexicocalendario.App
import com.chad.mexicocalendario.R
import java.util.Calendar

/**
 * A singleton with no fields of its own, so calls can come from any component without setup beyond
 * App.appContext.
 */
object Utils {
    fun getScreenWidth(context: Context): Int {
        return getPointSize(context).x
    }

    fun getScreenHeight(context: Context): Int {
        return getPointSize(context).y
    }

    /**
     * Both public size getters query the WindowManager afresh on each call. Display.getSize
     * reports pixels for the current rotation, so width and height swap when the device turns.
     */
    private fun getPointSize(context: Context): Point {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val size = Point()
        display.getSize(size)
        return size
    }

    /**
     * Returns only the Hijri day of month for the Gregorian date. m uses the Calendar convention,
     * where January is 0.
     */
    fun dateHijriah(y: Int, m: Int, d: Int): String {
        // getInstance starts from the current instant in the default time zone. Fields not set
        // below, such as milliseconds, keep their current values.
        val time = Calendar.getInstance()
        time.set(Calendar.YEAR, y)
        time.set(Calendar.MONTH, m)
        time.set(Calendar.DATE, d)
        // HOUR is the 12-hour field, so together with AM_PM set to AM below, the hour of day
        // becomes 1. The conversion therefore never depends on the time at which it is called.
        time.set(Calendar.HOUR, 1)
        time.set(Calendar.MINUTE, 59)
        time.set(Calendar.SECOND, 59)
        time.set(Calendar.AM_PM, Calendar.AM)
        val cal = UmmAlQuraCalendar(time)
        // Returns the day as an ordinary number string.
        return cal[Calendar.DAY_OF_MONTH].toString()
    }

    /**
     * Produces "month year" in Hijri, for example the Ramadan string followed by a space and the
     * Hijri year. The month argument is 0-based like Calendar.MONTH.
     */
    fun masehiToHijriah(y: Int, m: Int, d: Int): String {
        // The array is rebuilt from resources on every call. It holds the 12 names in the same
        // order as monthToStringHijriah, with Muharram at index 0. For example, Hijri month 9
        // reads index 8, the ramadhan string.
        val monthHijriah = arrayOf(App.appContext!!.getString(R.string.muharram), App.appContext!!.getString(R.string.shafar), App.appContext!!.getString(R.string.rabiulawal), App.appContext!!.getString(R.string.rabiulakhir), App.appContext!!.getString(R.string.jumadilawal), App.appContext!!.getString(R.string.jumadilakhir), App.appContext!!.getString(R.string.rajab),
            App.appContext!!.getString(R.string.syaban), App.appContext!!.getString(R.string.ramadhan), App.appContext!!.getString(R.string.syamal), App.appContext!!.getString(R.string.dzulkaiddah), App.appContext!!.getString(R.string.dzulhijjah))
        val time = Calendar.getInstance()
        time.set(Calendar.YEAR, y)
        time.set(Calendar.MONTH, m)
        time.set(Calendar.DATE, d)
        time.set(Calendar.HOUR, 1)
        time.set(Calendar.MINUTE, 59)
        time.set(Calendar.SECOND, 59)
        time.set(Calendar.AM_PM, Calendar.AM)
        val cal = UmmAlQuraCalendar(time)
        // Hijri months are numbered from 1
        return monthHijriah[cal[Calendar.MONTH] - 1] + " " + cal[Calendar.YEAR]
    }

    /**
     * Builds "weekday, day month year". dayOfWeek is not taken from the converted calendar; the
     * caller supplies it, using the Calendar.DAY_OF_WEEK numbering where 1 is Sunday.
     */
    fun masehiToHijriyahLong2(year: Int, month: Int, day: Int, dayOfWeek: Int): String {
        val time = Calendar.getInstance()
        time.set(Calendar.YEAR, year)
        time.set(Calendar.MONTH, month)
        time.set(Calendar.DATE, day)
        time.set(Calendar.HOUR, 1)
        time.set(Calendar.MINUTE, 59)
        time.set(Calendar.SECOND, 59)
        time.set(Calendar.AM_PM, Calendar.AM)
        val cal = UmmAlQuraCalendar(time)
        // The month read from the Hijri calendar is passed through unchanged, since
        // monthToStringHijriah expects the range 1 to 12.
        val monthHijriah = monthToStringHijriah(cal[Calendar.MONTH])
        return dayOfWeekHijriToString(dayOfWeek) + ", " + cal[Calendar.DATE] + " " + monthHijriah + " " + cal[Calendar.YEAR]
    }

    /**
     * Accepts 1 to 12, matching the month numbering that masehiToHijriah compensates for by
     * subtracting 1. Any other value yields an empty string.
     */
    fun monthToStringHijriah(month: Int): String {
        return when (month) {
            1 -> App.appContext!!.getString(R.string.muharram)
            2 -> App.appContext!!.getString(R.string.shafar)
            3 -> App.appContext!!.getString(R.string.rabiulawal)
            4 -> App.appContext!!.getString(R.string.rabiulakhir)
            5 -> App.appContext!!.getString(R.string.jumadilawal)
            6 -> App.appContext!!.getString(R.string.jumadilakhir)
            7 -> App.appContext!!.getString(R.string.rajab)
            8 -> App.appContext!!.getString(R.string.syaban)
            9 -> App.appContext!!.getString(R.string.ramadhan)
            10 -> App.appContext!!.getString(R.string.syamal)
            11 -> App.appContext!!.getString(R.string.dzulkaiddah)
            12 -> App.appContext!!.getString(R.string.dzulhijjah)
            else -> ""
        }
    }

    /**
     * Accepts 0 to 11 like Calendar.MONTH, so monthToString(0) gives the January string.
     * Out-of-range values give an empty string.
     */
    fun monthToString(month: Int): String {
        return when (month) {
            0 -> App.appContext!!.getString(R.string.january)
            1 -> App.appContext!!.getString(R.string.february)
            2 -> App.appContext!!.getString(R.string.march)
            3 -> App.appContext!!.getString(R.string.april)
            4 -> App.appContext!!.getString(R.string.may)
            5 -> App.appContext!!.getString(R.string.june)
            6 -> App.appContext!!.getString(R.string.july)
            7 -> App.appContext!!.getString(R.string.august)
            8 -> App.appContext!!.getString(R.string.september)
            9 -> App.appContext!!.getString(R.string.october)
            10 -> App.appContext!!.getString(R.string.november)
            11 -> App.appContext!!.getString(R.string.december)
            else -> ""
        }
    }

    /**
     * Uses Calendar.DAY_OF_WEEK numbering, with 1 as the ahad string and 7 as sabtu. Any other
     * value returns the literal "Ahad", which is not read from resources.
     */
    fun dayOfWeekHijriToString(day: Int): String {
        return when (day) {
            1 -> App.appContext!!.getString(R.string.ahad)
            2 -> App.appContext!!.getString(R.string.isnaini)
            3 -> App.appContext!!.getString(R.string.tsulaatsaai)
            4 -> App.appContext!!.getString(R.string.arbiaai)
            5 -> App.appContext!!.getString(R.string.khomiis)
            6 -> App.appContext!!.getString(R.string.jumuati)
            7 -> App.appContext!!.getString(R.string.sabtu)
            else -> "Ahad"
        }
    }

    /**
     * Same 1 to 7 numbering as dayOfWeekHijriToString, with 1 as Sunday. Unmatched values fall
     * through the when to the English literal below, whatever the device locale.
     */
    fun dayOfWeekToString(day: Int): String {
        when (day) {
            1 -> {
                return App.appContext!!.getString(R.string.sunday)
            }
            2 -> {
                return App.appContext!!.getString(R.string.monday)
            }
            3 -> {
                return App.appContext!!.getString(R.string.tuesday)
            }
            4 -> {
                return App.appContext!!.getString(R.string.wednesday)
            }
            5 -> {
                return App.appContext!!.getString(R.string.thursday)
            }
            6 -> {
                return App.appContext!!.getString(R.string.friday)
            }
            7 -> {
                return App.appContext!!.getString(R.string.saturday)
            }
        }
        return "Sunday"
    }

    /**
     * Maps a day of month from 1 to 31 to a colour resource id, for example 31 to R.color.c31. Any
     * other value returns 0, which Android treats as no resource, so callers need to check the
     * result before resolving it.
     */
    fun colorDate(day: Int): Int {
        when (day) {
            1 -> {
                return R.color.c1
            }
            2 -> {
                return R.color.c2
            }
            3 -> {
                return R.color.c3
            }
            4 -> {
                return R.color.c4
            }
            5 -> {
                return R.color.c5
            }
            6 -> {
                return R.color.c6
            }
            7 -> {
                return R.color.c7
            }
            8 -> {
                return R.color.c8
            }
            9 -> {
                return R.color.c9
            }
            10 -> {
                return R.color.c10
            }
            11 -> {
                return R.color.c11
            }
            12 -> {
                return R.color.c12
            }
            13 -> {
                return R.color.c13
            }
            14 -> {
                return R.color.c14
            }
            15 -> {
                return R.color.c15
            }
            16 -> {
                return R.color.c16
            }
            17 -> {
                return R.color.c17
            }
            18 -> {
                return R.color.c18
            }
            19 -> {
                return R.color.c19
            }
            20 -> {
                return R.color.c20
            }
            21 -> {
                return R.color.c21
            }
            22 -> {
                return R.color.c22
            }
            23 -> {
                return R.color.c23
            }
            24 -> {
                return R.color.c24
            }
            25 -> {
                return R.color.c25
            }
            26 -> {
                return R.color.c26
            }
            27 -> {
                return R.color.c27
            }
            28 -> {
                return R.color.c28
            }
            29 -> {
                return R.color.c29
            }
            30 -> {
                return R.color.c30
            }
            31 -> {
                return R.color.c31
            }
            else -> return 0
        }

    }

    /**
     * Maps a day number to an oval drawable resource id, but only for 1 to 21, for example 21 to
     * R.drawable.oval21. Values 22 and above, or below 1, return 0, so the result must be checked
     * before it is used as a drawable id.
     */
    fun colorDateTwo(day: Int): Int {
        when (day) {
            1 -> {
                return R.drawable.oval1
            }
            2 -> {
                return R.drawable.oval2
            }
            3 -> {
                return R.drawable.oval3
            }
            4 -> {
                return R.drawable.oval4
            }
            5 -> {
                return R.drawable.oval5
            }
            6 -> {
                return R.drawable.oval6
            }
            7 -> {
                return R.drawable.oval7
            }
            8 -> {
                return R.drawable.oval8
            }
            9 -> {
                return R.drawable.oval9
            }
            10 -> {
                return R.drawable.oval10
            }
            11 -> {
                return R.drawable.oval11
            }
            12 -> {
                return R.drawable.oval12
            }
            13 -> {
                return R.drawable.oval13
            }
            14 -> {
                return R.drawable.oval14
            }
            15 -> {
                return R.drawable.oval15
            }
            16 -> {
                return R.drawable.oval16
            }
            17 -> {
                return R.drawable.oval17
            }
            18 -> {
                return R.drawable.oval18
            }
            19 -> {
                return R.drawable.oval19
            }
            20 -> {
                return R.drawable.oval20
            }
            21 -> {
                return R.drawable.oval21
            }
            else -> return 0
        }

    }
}
