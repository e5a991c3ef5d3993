/*
 * Shows a swipeable pager of 49 calendar months, running from twelve months before the current
 * month to thirty-six after it, with arrow buttons, a header for the month and a range text built
 * by Utils.masehiToHijriah. Every constructor runs init, which inflates the layout, binds the
 * views and then builds the pager with index 12 as the current month. Moving by arrow, by swipe or
 * by refresh writes the shown month, year and index into shared App fields. A scroll state change
 * also reports the new month and year to the listener set through setSlideListener. The range text
 * is shown only while the stored ismuslim preference is true.
 */
package com.chad.mexicocalendario.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.chad.mexicocalendario.App
import com.chad.mexicocalendario.R
import com.chad.mexicocalendario.feature.main.MainPagerAdapter
import com.chad.mexicocalendario.helper.PreferenceHelper
import com.chad.mexicocalendario.helper.Utils
import com.chad.mexicocalendario.models.CalendarMonth
import java.util.Calendar

class CustomCalendarView : FrameLayout, View.OnClickListener {
    /**
     * Every lateinit view and helper here is set in init during construction, and reading one
     * earlier throws UninitializedPropertyAccessException; the adapter is replaced each time
     * refresh runs.
     */
    private lateinit var mViewPager: ViewPager
    private lateinit var mViewPagerAdapter: MainPagerAdapter
    private lateinit var mPagerTextMonth: TextView
    private lateinit var tvMonthHijriah: TextView
    private lateinit var mButtonLeftArrow: ImageButton
    private lateinit var mButtonRightArrow: ImageButton
    private lateinit var preferenceHelper: PreferenceHelper
    /**
     * Null until setSlideListener is called, and passing null again stops slide reports.
     */
    private var mListener: CalendarDayView.OnCalendarSlideClickListener? = null
    fun setSlideListener(listener: CalendarDayView.OnCalendarSlideClickListener?) {
        mListener = listener
    }

    /**
     * Order matters: the layout must be inflated into this frame before findViewById can find the
     * pager, texts and arrows, and buildCalendarView runs last because it uses all of them.
     */
    private fun init() {
        inflate(context, R.layout.view_custom_calendar, this)
        preferenceHelper = PreferenceHelper(context)
        mViewPager = findViewById(R.id.activity_main_view_pager)
        mPagerTextMonth = findViewById(R.id.tvMonthMasehi)
        tvMonthHijriah = findViewById(R.id.tvMonthHijriah)
        mButtonLeftArrow = findViewById(R.id.activity_main_pager_button_left_arrow)
        mButtonRightArrow = findViewById(R.id.activity_main_pager_button_right_arrow)
        mButtonLeftArrow.setOnClickListener(this)
        mButtonRightArrow.setOnClickListener(this)
        buildCalendarView()
    }

    /**
     * Each constructor runs init, so the view is complete whether it is built in code or inflated
     * from XML.
     */
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    /**
     * An arrow press at either end of the list does nothing: there is no page beyond it.
     */
    override fun onClick(view: View) {
        // Both branches reuse the public pager methods, and any exception they throw is caught so
        // a tap never crashes the view.
        when (view.id) {
            R.id.activity_main_pager_button_left_arrow -> {
                try {
                    pagerPrev()
                } catch (e: Exception) {
                    // ignored: no page before the first one
                }
            }
            R.id.activity_main_pager_button_right_arrow -> {
                try {
                    pagerNext()
                } catch (e: Exception) {
                    // ignored: no page after the last one
                }
            }
        }
    }

    /**
     * Re-selects the page already shown and copies its month and year into App, keeping the shared
     * fields in step with the pager without moving it.
     */
    fun pagerRefresh() {
        val newPagerPos = mViewPager.currentItem
        mViewPager.setCurrentItem(newPagerPos, true)
        App.appMonth = mViewPagerAdapter.getItem(newPagerPos).month
        App.appYear = mViewPagerAdapter.getItem(newPagerPos).year
    }

    fun pagerNext() {
        var newPagerPos = mViewPager.currentItem
        // The last page has no next one, as when a day after it is tapped.
        if (newPagerPos >= mViewPagerAdapter.count - 1) return
        // Pre-increment sets the new index before the page change and the reads below, so from
        // currentItem 12 the pager moves to 13 and App takes item 13's month and year.
        mViewPager.setCurrentItem(++newPagerPos, true)
        App.appMonth = mViewPagerAdapter.getItem(newPagerPos).month
        App.appYear = mViewPagerAdapter.getItem(newPagerPos).year
    }

    /**
     * Mirrors pagerNext in the other direction: from item 12 it selects 11 and stores that page's
     * month and year in App.
     */
    fun pagerPrev() {
        var newPagerPos = mViewPager.currentItem
        // The index is lowered before use; page 0 has no page before it.
        if (newPagerPos <= 0) return
        mViewPager.setCurrentItem(--newPagerPos, true)
        App.appMonth = mViewPagerAdapter.getItem(newPagerPos).month
        App.appYear = mViewPagerAdapter.getItem(newPagerPos).year
    }

    /**
     * Only scroll state changes do work, and the scrolled and selected callbacks stay empty.
     * ViewPager reports a state change as a drag starts, as it settles and when it goes idle, so
     * this body can run more than once per swipe.
     */
    private val mPageChangeListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
        }

        override fun onPageSelected(position: Int) {}
        override fun onPageScrollStateChanged(state: Int) {
            val pos = mViewPager.currentItem
            mPagerTextMonth.text = mViewPagerAdapter.getItemPageHeader(pos)
            // The range runs from day 1 to the last day of the month held in App.appYear and
            // App.appMonth, which must be non-null here or the !! throws; for a 30-day month it
            // converts days 1 and 30.
            val startM = Utils.masehiToHijriah(
                App.appYear!!, App.appMonth!!, 1
            )
            val endM = Utils.masehiToHijriah(
                App.appYear!!,
                App.appMonth!!, endDate(App.appMonth!!, App.appYear!!)
            )
            tvMonthHijriah.text = "$startM - $endM"
            // App's month and year are then taken from the page at pos, and App.calIndex records
            // that index.
            App.appMonth = mViewPagerAdapter.getItem(pos).month
            App.appYear = mViewPagerAdapter.getItem(pos).year

            // notify listener
            App.calIndex = pos
            // The listener receives the month and year just stored, and only when one has been
            // set.
            if (mListener != null) {
                mListener!!.OnCalendarDayViewSlide(App.appMonth, App.appYear)
            }
        }
    }

    fun buildCalendarView() {
        // The list holds 49 months at offsets -12 through 36 from today's month, so each index
        // equals its offset plus 12 and index 12 is the current month.
        val list: MutableList<CalendarMonth> = ArrayList()
        val currentMonth = CalendarMonth(Calendar.getInstance())
        list.add(CalendarMonth(currentMonth, -12))//0
        list.add(CalendarMonth(currentMonth, -11))//1
        list.add(CalendarMonth(currentMonth, -10))//2
        list.add(CalendarMonth(currentMonth, -9))//3
        list.add(CalendarMonth(currentMonth, -8))//4
        list.add(CalendarMonth(currentMonth, -7))//5
        list.add(CalendarMonth(currentMonth, -6))//6
        list.add(CalendarMonth(currentMonth, -5))//7
        list.add(CalendarMonth(currentMonth, -4))//8
        list.add(CalendarMonth(currentMonth, -3))//9
        list.add(CalendarMonth(currentMonth, -2))//10
        list.add(CalendarMonth(currentMonth, -1))//11
        list.add(CalendarMonth(currentMonth, 0))//12
        list.add(CalendarMonth(currentMonth, 1))//13
        list.add(CalendarMonth(currentMonth, 2))//14
        list.add(CalendarMonth(currentMonth, 3))//15
        list.add(CalendarMonth(currentMonth, 4))//16
        list.add(CalendarMonth(currentMonth, 5))//17
        list.add(CalendarMonth(currentMonth, 6))//18
        list.add(CalendarMonth(currentMonth, 7))//19
        list.add(CalendarMonth(currentMonth, 8))//20
        list.add(CalendarMonth(currentMonth, 9))//21
        list.add(CalendarMonth(currentMonth, 10))//22
        list.add(CalendarMonth(currentMonth, 11))//23
        list.add(CalendarMonth(currentMonth, 12))//24
        list.add(CalendarMonth(currentMonth, 13))//25
        list.add(CalendarMonth(currentMonth, 14))//26
        list.add(CalendarMonth(currentMonth, 15))//27
        list.add(CalendarMonth(currentMonth, 16))//28
        list.add(CalendarMonth(currentMonth, 17))//29
        list.add(CalendarMonth(currentMonth, 18))//30
        list.add(CalendarMonth(currentMonth, 19))//31
        list.add(CalendarMonth(currentMonth, 20))//32
        list.add(CalendarMonth(currentMonth, 21))//33
        list.add(CalendarMonth(currentMonth, 22))//34
        list.add(CalendarMonth(currentMonth, 23))//35
        list.add(CalendarMonth(currentMonth, 24))//36
        list.add(CalendarMonth(currentMonth, 25))//37
        list.add(CalendarMonth(currentMonth, 26))//38
        list.add(CalendarMonth(currentMonth, 27))//39
        list.add(CalendarMonth(currentMonth, 28))//40
        list.add(CalendarMonth(currentMonth, 29))//41
        list.add(CalendarMonth(currentMonth, 30))//42
        list.add(CalendarMonth(currentMonth, 31))//43
        list.add(CalendarMonth(currentMonth, 32))//44
        list.add(CalendarMonth(currentMonth, 33))//45
        list.add(CalendarMonth(currentMonth, 34))//46
        list.add(CalendarMonth(currentMonth, 35))//47
        list.add(CalendarMonth(currentMonth, 36))//48
        mViewPagerAdapter = MainPagerAdapter(list)
        mViewPager.adapter = mViewPagerAdapter
        // The page-change listener is added here once, and refresh removes it before adding it
        // again.
        mViewPager.addOnPageChangeListener(mPageChangeListener)
        // Keeps one page on each side of the shown one alive.
        mViewPager.offscreenPageLimit = 1
        mViewPager.currentItem = 12
        // With clipping off, pages may draw beyond the pager's own bounds.
        mViewPager.setClipChildren(false)
        mViewPager.setClipToPadding(false)
        // Index 12 is the current month, so the first header and range describe today's month,
        // using the same day 1 to last day span as the page listener.
        mPagerTextMonth.text = mViewPagerAdapter.getItemPageHeader(12)
        val startM = Utils.masehiToHijriah(
            mViewPagerAdapter.getItem(12).year, mViewPagerAdapter.getItem(12).month, 1
        )
        val endM = Utils.masehiToHijriah(
            mViewPagerAdapter.getItem(12).year,
            mViewPagerAdapter.getItem(12).month,
            endDate(mViewPagerAdapter.getItem(12).month, mViewPagerAdapter.getItem(12).year)
        )
        tvMonthHijriah.text = "$startM - $endM"
        App.calIndex = mViewPager.currentItem
        // setMuslimMode runs last so the range text's visibility matches the saved preference from
        // the start.
        setMuslimMode()
    }

    /**
     * m follows Calendar.MONTH numbering, where 0 is January, so endDate(1, 2024) gives 29 and
     * endDate(0, 2023) gives 31.
     */
    fun endDate(m: Int, y: Int): Int {
        val calendar = Calendar.getInstance()
        calendar[Calendar.YEAR] = y
        calendar[Calendar.MONTH] = m
        // Setting the day to 1 first keeps a date such as the 31st from rolling into the next
        // month when the target month is shorter, which would make getActualMaximum measure the
        // wrong month.
        calendar[Calendar.DAY_OF_MONTH] = 1
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
    }

    fun refresh() {
        // Rebuilds the same 49-month list from today's month, puts a new adapter on the pager and
        // then returns to a saved index.
        val list: MutableList<CalendarMonth> = ArrayList()
        val currentMonth = CalendarMonth(Calendar.getInstance())
        list.add(CalendarMonth(currentMonth, -12))//0
        list.add(CalendarMonth(currentMonth, -11))//1
        list.add(CalendarMonth(currentMonth, -10))//2
        list.add(CalendarMonth(currentMonth, -9))//3
        list.add(CalendarMonth(currentMonth, -8))//4
        list.add(CalendarMonth(currentMonth, -7))//5
        list.add(CalendarMonth(currentMonth, -6))//6
        list.add(CalendarMonth(currentMonth, -5))//7
        list.add(CalendarMonth(currentMonth, -4))//8
        list.add(CalendarMonth(currentMonth, -3))//9
        list.add(CalendarMonth(currentMonth, -2))//10
        list.add(CalendarMonth(currentMonth, -1))//11
        list.add(CalendarMonth(currentMonth, 0))//12
        list.add(CalendarMonth(currentMonth, 1))//13
        list.add(CalendarMonth(currentMonth, 2))//14
        list.add(CalendarMonth(currentMonth, 3))//15
        list.add(CalendarMonth(currentMonth, 4))//16
        list.add(CalendarMonth(currentMonth, 5))//17
        list.add(CalendarMonth(currentMonth, 6))//18
        list.add(CalendarMonth(currentMonth, 7))//19
        list.add(CalendarMonth(currentMonth, 8))//20
        list.add(CalendarMonth(currentMonth, 9))//21
        list.add(CalendarMonth(currentMonth, 10))//22
        list.add(CalendarMonth(currentMonth, 11))//23
        list.add(CalendarMonth(currentMonth, 12))//24
        list.add(CalendarMonth(currentMonth, 13))//25
        list.add(CalendarMonth(currentMonth, 14))//26
        list.add(CalendarMonth(currentMonth, 15))//27
        list.add(CalendarMonth(currentMonth, 16))//28
        list.add(CalendarMonth(currentMonth, 17))//29
        list.add(CalendarMonth(currentMonth, 18))//30
        list.add(CalendarMonth(currentMonth, 19))//31
        list.add(CalendarMonth(currentMonth, 20))//32
        list.add(CalendarMonth(currentMonth, 21))//33
        list.add(CalendarMonth(currentMonth, 22))//34
        list.add(CalendarMonth(currentMonth, 23))//35
        list.add(CalendarMonth(currentMonth, 24))//36
        list.add(CalendarMonth(currentMonth, 25))//37
        list.add(CalendarMonth(currentMonth, 26))//38
        list.add(CalendarMonth(currentMonth, 27))//39
        list.add(CalendarMonth(currentMonth, 28))//40
        list.add(CalendarMonth(currentMonth, 29))//41
        list.add(CalendarMonth(currentMonth, 30))//42
        list.add(CalendarMonth(currentMonth, 31))//43
        list.add(CalendarMonth(currentMonth, 32))//44
        list.add(CalendarMonth(currentMonth, 33))//45
        list.add(CalendarMonth(currentMonth, 34))//46
        list.add(CalendarMonth(currentMonth, 35))//47
        list.add(CalendarMonth(currentMonth, 36))//48
        // The position equals App.callIndex, since the -12 and +12 cancel, and the !! throws if
        // that field is null.
        val newPos = App.callIndex!! - 12 + 12
        mViewPagerAdapter = MainPagerAdapter(list)
        mViewPager.adapter = mViewPagerAdapter
        // The listener is taken off first, so it stays registered once however often this runs.
        mViewPager.removeOnPageChangeListener(mPageChangeListener)
        mViewPager.addOnPageChangeListener(mPageChangeListener)
        mViewPager.offscreenPageLimit = 1
        mViewPager.setCurrentItem(newPos)
        mViewPager.setClipChildren(false)
        mViewPager.setClipToPadding(false)
        // Here only the header text is set for the restored page, and setMuslimMode then reapplies
        // the preference.
        mPagerTextMonth.text = mViewPagerAdapter.getItemPageHeader(newPos)
        setMuslimMode()
    }

    /**
     * Reads the ismuslim preference on each call, defaulting to false; GONE, unlike INVISIBLE,
     * also frees the text's layout space.
     */
    fun setMuslimMode() {
        if (preferenceHelper.getBoolean("ismuslim", false)) {
            tvMonthHijriah.setVisibility(VISIBLE)
        } else {
            tvMonthHijriah.setVisibility(GONE)
        }
    }

    /**
     * Appends the month one step after the last page, using the last item as the base.
     */
    private fun addNext() {
        val month = mViewPagerAdapter.getItem(mViewPagerAdapter.count - 1)
        mViewPagerAdapter.addNext(CalendarMonth(month, 1))
    }

    /**
     * Prepends the month one step before the first page, using item 0 as the base.
     */
    private fun addPrev() {
        val month = mViewPagerAdapter.getItem(0)
        mViewPagerAdapter.addPrev(CalendarMonth(month, -1))
    }
}
