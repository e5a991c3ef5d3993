/*
 * Builds the month pages of a ViewPager from a mutable list of CalendarMonth. instantiateItem
 * makes each page a vertical LinearLayout: a header row of three-letter weekday names, then rows
 * of seven CalendarDayView cells. The rows run from the Sunday on or before the 1st until a week
 * ends past the month. The page view itself serves as the item, so isViewFromObject compares by
 * identity and destroyItem simply removes it. addNext and addPrev grow the list at either end and
 * notify the pager.
 */
package com.chad.mexicocalendario.feature.main

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.chad.mexicocalendario.helper.Utils
import com.chad.mexicocalendario.models.CalendarMonth
import com.chad.mexicocalendario.views.CalendarDayView
import java.util.Calendar

/**
 * One page a month: the weekday names, then its weeks (Sunday first) of CalendarDayView cells,
 * with the neighbouring months' days that fill the first and last week. Every page keeps the
 * height of six weeks, so WrapContentViewPager, which measures one page, fits them all.
 */
class MainPagerAdapter(private val months: MutableList<CalendarMonth>) : PagerAdapter() {

    fun getItem(position: Int): CalendarMonth = months[position]

    /**
     * Utils.monthToString of the zero-based month, then a space and the year.
     */
    fun getItemPageHeader(position: Int): String =
        Utils.monthToString(months[position].month) + " " + months[position].year

    fun addNext(month: CalendarMonth) {
        months.add(month)
        notifyDataSetChanged()
    }

    fun addPrev(month: CalendarMonth) {
        // Inserting at index 0 moves the month that was at position p to p + 1.
        months.add(0, month)
        notifyDataSetChanged()
    }

    override fun getCount() = months.size

    override fun isViewFromObject(view: View, item: Any) = view === item

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val context = container.context
        // 44 dp in pixels; at a density of 2 each row is 88 px tall.
        val rowHeight = (44 * context.resources.displayMetrics.density).toInt()
        val page = LinearLayout(context)
        page.orientation = LinearLayout.VERTICAL
        // The header plus six weeks makes seven rows, so a month that needs only four or five
        // weeks still gets the full height.
        page.minimumHeight = 7 * rowHeight
        val header = LinearLayout(context)
        for (dayOfWeek in Calendar.SUNDAY..Calendar.SATURDAY) {
            val name = TextView(context)
            name.text = Utils.dayOfWeekToString(dayOfWeek).take(3)
            name.gravity = Gravity.CENTER
            header.addView(name, LinearLayout.LayoutParams(0, rowHeight, 1f))
        }
        page.addView(header)
        val month = months[position]
        val day = Calendar.getInstance()
        // clear() resets every field, including seconds and milliseconds, so no part of the
        // current time leaks into the cells.
        day.clear()
        day.set(month.year, month.month, 1, 12, 0)
        // Steps back to the Sunday that opens the first week. If the 1st is a Wednesday
        // (DAY_OF_WEEK 4), it moves 1 − 4 = −3 days.
        day.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - day[Calendar.DAY_OF_WEEK])
        do {
            val week = LinearLayout(context)
            for (i in 0 until 7) {
                // Each cell gets its own copy because day keeps advancing. The flag is false for
                // days of the neighbouring months.
                val cell = CalendarDayView(context, day.clone() as Calendar, day[Calendar.MONTH] == month.month)
                week.addView(cell, LinearLayout.LayoutParams(0, rowHeight, 1f))
                day.add(Calendar.DAY_OF_MONTH, 1)
            }
            page.addView(week)
        } while (day[Calendar.MONTH] == month.month)
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }
}
