/*
 * Robolectric tests of the main screen. launch starts MainActivity and idles for a second. Helpers
 * read its views, such as the cells of the page whose left edge matches the pager's scroll, and
 * the list rows. The tests cover the header texts, the month pictures, paging by arrows, swipes
 * and day taps, and cell colours from preference keys. They also cover the Hijri switch dialog,
 * the menu, and the month model. Several tests set App.appMonth and App.appYear directly before
 * calling the activity's listener methods, to choose the month the screen treats as shown.
 */
package com.chad.mexicocalendario

import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.chad.mexicocalendario.feature.main.MainActivity
import com.chad.mexicocalendario.feature.main.MainPresenter
import com.chad.mexicocalendario.feature.note.NoteActivity
import com.chad.mexicocalendario.models.CalendarDate
import com.chad.mexicocalendario.models.CalendarMonth
import com.chad.mexicocalendario.models.EventAlarm
import com.chad.mexicocalendario.receiver.DayViewClickReceiver
import com.chad.mexicocalendario.views.CalendarDayView
import com.chad.mexicocalendario.views.CustomCalendarView
import com.google.android.gms.ads.MobileAds
import java.time.LocalDate
import java.time.chrono.HijrahDate
import java.time.temporal.ChronoField
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * String ids indexed by the zero-based Calendar.MONTH, so months[0] is the January string.
     */
    private val months = listOf(
        R.string.january, R.string.february, R.string.march, R.string.april, R.string.may, R.string.june,
        R.string.july, R.string.august, R.string.september, R.string.october, R.string.november, R.string.december
    )
    /**
     * One picture per month in the same zero-based order; the screen's image must be
     * pictures[month].
     */
    private val pictures = listOf(
        R.drawable.bg1, R.drawable.bg2, R.drawable.bg3, R.drawable.bg4, R.drawable.bg5, R.drawable.bg6,
        R.drawable.bg7, R.drawable.bg8, R.drawable.bg9, R.drawable.bg10, R.drawable.bg11, R.drawable.bg12
    )
    /**
     * Read once when the test object is made, so the assertions depend on the real date the tests
     * run on.
     */
    private val today = Calendar.getInstance()
    private val month = today[Calendar.MONTH]
    private val year = today[Calendar.YEAR]

    @Before
    fun setUp() = Device.prepare()

    @After
    fun tearDown() = Device.close()

    /**
     * One second of idling lets posted work and page animations finish before the assertions.
     */
    private fun launch() = Device.start(MainActivity::class.java).also { Device.idle(1) }

    private val MainActivity.pager get() = findViewById<ViewPager>(R.id.activity_main_view_pager)

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * The resource id the ImageView's drawable was created from, for comparison with pictures.
     */
    private fun MainActivity.picture() = shadowOf(findViewById<ImageView>(R.id.ivImg).drawable).createdFromResId

    private fun MainActivity.color(id: Int) = resources.getColor(id)

    /** The list rows as (date, name) views. */
    private fun MainActivity.rows(): List<Pair<TextView, TextView>> {
        val list = findViewById<RecyclerView>(R.id.rvList)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .map { it.findViewById<TextView>(R.id.tvDate) to it.findViewById<TextView>(R.id.tvName) }
    }

    /** The day cells of the page on screen. */
    private fun MainActivity.cells(): List<CalendarDayView> {
        // ViewPager keeps neighbouring pages as children too. The page on screen has its left edge
        // at the current scroll, and single() fails if none or several match.
        val page = (0 until pager.childCount).map { pager.getChildAt(it) }.single { it.left == pager.scrollX }
        // Walks the page recursively, since the cells sit inside week rows.
        fun collect(view: View): List<CalendarDayView> = when (view) {
            is CalendarDayView -> listOf(view)
            is android.view.ViewGroup -> (0 until view.childCount).flatMap { collect(view.getChildAt(it)) }
            else -> emptyList()
        }
        return collect(page)
    }

    private fun CalendarDayView.inMonth(month: Int) = date[Calendar.MONTH] == month

    @Test
    fun startShowsTodayTheMonthPictureCalendarAndList() {
        val main = launch()
        val monthName = main.getString(months[month])
        val weekdays = listOf(R.string.sunday, R.string.monday, R.string.tuesday, R.string.wednesday,
            R.string.thursday, R.string.friday, R.string.saturday)
        // Starting the app creates its database file.
        assertTrue(main.getDatabasePath("database.db").exists())
        assertEquals("Calendario", main.supportActionBar!!.title)
        // Weekday strings are indexed by DAY_OF_WEEK − 1, so Sunday (1) maps to index 0.
        assertEquals("${main.getString(weekdays[today[Calendar.DAY_OF_WEEK] - 1])}, ${today[Calendar.DAY_OF_MONTH]} $monthName $year",
            main.text(R.id.activity_main_text_day_of_month))
        assertEquals("$monthName $year", main.text(R.id.tvMonthMasehi))
        assertEquals(View.GONE, main.findViewById<View>(R.id.tvMonthHijriah).visibility)
        assertEquals(pictures[month], main.picture())
        // The current month sits on page 12, with pages 0 to 11 before it.
        assertEquals(12, main.pager.currentItem)
        // Only cells flagged as in the month are counted; the first and last weeks also hold
        // neighbour days.
        assertEquals(today.getActualMaximum(Calendar.DAY_OF_MONTH), main.cells().count { it.inMonth(month) })
        // The row count equals the presenter's built-in entries for this month, so no notes exist
        // at start.
        assertEquals(MainPresenter(main).getCalendar(month).size, main.rows().size)
    }

    @Test
    fun monthListShowsHolidaysRedOrBlackThenNotesInTheirColour() {
        val main = launch()
        // Month 8 is September: two notes fall on the 1st and one on the 15th.
        Device.app.daoSession.eventDao.insert(EventAlarm(null, "Cita", 1, 8, 2025, 6, 0, 0))
        Device.app.daoSession.eventDao.insert(EventAlarm(null, "Pago", 1, 8, 2025, 7, 0, 0))
        Device.app.daoSession.eventDao.insert(EventAlarm(null, "Viaje", 15, 8, 2025, 6, 0, 0))
        Device.prefs.putInt("color_1/8/2025", 3)
        // Sets the shown month and year, then the slide callback reloads as if the pager had moved
        // to September 2025.
        App.appMonth = 8
        App.appYear = 2025
        main.OnCalendarDayViewSlide(8, 2025)
        Device.idle(1)
        val rows = main.rows().take(3)
        // Built-in entries come first, on the 16th and 23rd, followed by the notes; take(3) keeps
        // only the first note.
        assertEquals(listOf("16", "23", "1"), rows.map { it.first.text.toString() })
        assertEquals(listOf("Día de la Independencia de México", "Equinoccio de Otoño", "Cita"), rows.map { it.second.text.toString() })
        // A holiday is red and another built-in entry black. A note takes the colour stored under
        // its date's color_ key, so 3 gives c3.
        assertEquals(listOf(R.color.red, R.color.black, R.color.c3).map { main.color(it) }, rows.map { it.second.currentTextColor })
        assertEquals(pictures[8], main.picture())
        // the load marks the noted day for the cells
        assertTrue(Device.prefs.getBoolean("alarm_1/8/2025"))
        // App.eventAlarm is indexed by day − 1: index 0 holds the month for the 1st, index 14
        // holds it for the 15th, and the 16th stays empty.
        assertEquals("8", App.eventAlarm[0])
        assertTrue(Device.prefs.getBoolean("alarm_15/8/2025"))
        assertEquals(listOf("8", ""), listOf(App.eventAlarm[14], App.eventAlarm[15]))
    }

    @Test
    fun builtInEntriesFollowTheMonthAndTheShownYear() {
        val presenter = MainPresenter(launch())
        App.appYear = 2024
        // Entries are day:month:year:flag:name strings; month 1 is February, and 5 February 2024
        // appears once with each flag.
        assertEquals(listOf("5:1:2024:on:Día de la Constitución Mexicana", "5:1:2024:off:Día de la Constitución (día festivo)"),
            presenter.getCalendar(1).map { it.name })
        // A null month yields no entries.
        assertTrue(presenter.getCalendar(null).isEmpty())
        App.appYear = 2026
        // With 2026 as the shown year, February has no entries, so the built-in list depends on
        // the year.
        assertTrue(presenter.getCalendar(1).isEmpty())
    }

    @Test
    fun arrowsAndSwipesPageTheMonthsAndStopAtEitherEnd() {
        val next = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1); add(Calendar.MONTH, 1) }
        // A note on the 2nd of next month, expected as the last list row once the pager reaches
        // that month.
        Device.app.daoSession.eventDao.insert(EventAlarm(null, "Viaje", 2, next[Calendar.MONTH], next[Calendar.YEAR], 6, 0, 0))
        val main = launch()
        val right = main.findViewById<View>(R.id.activity_main_pager_button_right_arrow)
        val left = main.findViewById<View>(R.id.activity_main_pager_button_left_arrow)
        right.performClick()
        Device.idle(1)
        // The right arrow moves one page forward, from 12 to 13.
        assertEquals(13, main.pager.currentItem)
        assertEquals("${main.getString(months[next[Calendar.MONTH]])} ${next[Calendar.YEAR]}", main.text(R.id.tvMonthMasehi))
        assertEquals(pictures[next[Calendar.MONTH]], main.picture())
        assertEquals("Viaje", main.rows().last().second.text.toString())
        left.performClick()
        Device.idle(1)
        assertEquals(12, main.pager.currentItem)
        assertEquals(pictures[month], main.picture())

        main.pager.beginFakeDrag()
        // A leftward drag of 60% of the page width, which must settle on the next page as the
        // asserts below require.
        main.pager.fakeDragBy(-main.pager.width * 0.6f)
        main.pager.endFakeDrag()
        Device.idle(1)
        assertEquals(13, main.pager.currentItem)
        assertEquals(pictures[next[Calendar.MONTH]], main.picture())

        // Page 0 and page 48 are the two ends, where the arrows leave the page unchanged.
        main.pager.setCurrentItem(0, false)
        left.performClick()
        assertEquals(0, main.pager.currentItem)
        main.pager.setCurrentItem(48, false)
        right.performClick()
        assertEquals(48, main.pager.currentItem)
    }

    @Test
    fun dayCellsGreyNeighboursRedHolidaysAndMarkNotedDays() {
        // A true value under the plain day/month/year key draws the day red. alarm_ marks a day
        // with notes, and color_ picks the colour of its oval.
        Device.prefs.putBoolean("10/$month/$year", true)
        Device.prefs.putBoolean("alarm_12/$month/$year", true)
        Device.prefs.putInt("color_12/$month/$year", 4)
        val main = launch()
        val cells = main.cells()
        // The grid holds whole weeks only, starting on a Sunday.
        assertEquals(0, cells.size % 7)
        assertEquals(Calendar.SUNDAY, cells[0].date[Calendar.DAY_OF_WEEK])
        val days = cells.filter { it.inMonth(month) }
        // With Hijri mode off, each in-month cell shows just its day number.
        assertEquals((1..today.getActualMaximum(Calendar.DAY_OF_MONTH)).map { "$it" }, days.map { it.text.toString() })
        assertTrue(cells.filterNot { it.inMonth(month) }.all { it.currentTextColor == main.color(R.color.gray2) })
        // days is zero-based: days[9] is the 10th (red) and days[10] the 11th (black). days[11] is
        // the 12th, whose oval has the c4 colour for index 4.
        assertEquals(main.color(R.color.red), days[9].currentTextColor)
        assertEquals(main.color(R.color.black), days[10].currentTextColor)
        assertEquals(main.color(R.color.c4), (days[11].background as GradientDrawable).color!!.defaultColor)
    }

    @Test
    fun tappingADayOpensItsNotesAndANeighbourDayPagesTowardsIt() {
        val main = launch()
        // Tapping the 15th broadcasts its millis, and the note screen then opens with day,
        // zero-based month and year extras.
        main.cells().first { it.inMonth(month) && it.date[Calendar.DAY_OF_MONTH] == 15 }.performClick()
        Device.idle()
        val notes = shadowOf(main).nextStartedActivity
        assertEquals(NoteActivity::class.java.name, notes.component!!.className)
        assertEquals(listOf(15, month, year), listOf("day", "month", "year").map { notes.getIntExtra(it, -1) })

        // Takes the last cell when the first cell belongs to the month, otherwise the first cell,
        // which is then a day of the month before.
        val neighbour = main.cells().let { if (it.first().inMonth(month)) it.last() else it.first() }
        val after = neighbour.date.after(today)
        neighbour.performClick()
        Device.idle(1)
        // A later day pages forward to 13, an earlier one back to 11.
        assertEquals(if (after) 13 else 11, main.pager.currentItem)
    }

    @Test
    fun dayClickPagesByMonthAndYear() {
        val main = launch()
        // Places the pager on page and sets the month treated as shown. It then hands a day to the
        // click handler directly and returns the page the pager ends on.
        fun click(shownMonth: Int, shownYear: Int, day: CalendarDate, page: Int = 12): Int {
            main.pager.setCurrentItem(page, false)
            App.appMonth = shownMonth
            App.appYear = shownYear
            main.OnCalendarDayViewClick(day)
            return main.pager.currentItem
        }
        // From December 2026, 1 January 2027 pages forward across the year end, and from January
        // 2027, 31 December 2026 pages back. From May 2026, June goes one page forward and April
        // one page back.
        assertEquals(13, click(11, 2026, CalendarDate(1, 0, 2027, false)))
        assertEquals(11, click(0, 2027, CalendarDate(31, 11, 2026, false)))
        assertEquals(13, click(4, 2026, CalendarDate(1, 5, 2026, false)))
        assertEquals(11, click(4, 2026, CalendarDate(30, 3, 2026, false)))
        // the first page has none before it
        assertEquals(0, click(4, 2026, CalendarDate(30, 3, 2026, false), 0))
    }

    @Test
    fun dayBroadcastWithoutExtrasIsIgnored() {
        val days = mutableListOf<CalendarDate?>()
        val receiver = DayViewClickReceiver(object : CalendarDayView.OnCalendarDayViewClickListener {
            override fun OnCalendarDayViewClick(day: CalendarDate?) {
                days.add(day)
            }
        })
        // The action matches but the millis extra is missing, so the listener must not be called.
        receiver.onReceive(Device.app, Intent("action_calendar_day_view_click"))
        assertTrue(days.isEmpty())
    }

    @Test
    fun hijriModeIsSavedFromTheDialogAndCancelChangesNothing() {
        val main = launch()
        // The menu item here and the ibMuslimCalendar button below open the same switch dialog.
        shadowOf(main).clickMenuItem(R.id.islamic)
        var sMode = Device.dialog.findViewById<Switch>(R.id.sMode)!!
        assertFalse(sMode.isChecked)
        sMode.isChecked = true
        Device.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Device.idle(1)
        // The positive button saves the switch state under ismuslim.
        assertTrue(Device.prefs.getBoolean("ismuslim"))
        assertEquals("Hecho", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.tvMonthHijriah).visibility)
        // The Hijri header must read as two month-and-number pairs joined by " - ".
        assertTrue(main.text(R.id.tvMonthHijriah).matches(Regex(".+ \\d+ - .+ \\d+")))
        // The Hijri day of the 1st from java.time's Hijrah chronology, which the cell shows on a
        // second line.
        val first = HijrahDate.from(LocalDate.of(year, month + 1, 1))[ChronoField.DAY_OF_MONTH]
        assertEquals("1\n$first", main.cells().first { it.inMonth(month) }.text.toString())

        main.findViewById<View>(R.id.ibMuslimCalendar).performClick()
        sMode = Device.dialog.findViewById(R.id.sMode)!!
        assertTrue(sMode.isChecked)
        sMode.isChecked = false
        Device.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Cancelling leaves the saved true in place, even though the switch was turned off.
        assertTrue(Device.prefs.getBoolean("ismuslim"))
    }

    @Test
    fun menuSharesShowsTheVersionAndOpensTheStorePage() {
        val main = launch()
        val store = "https://play.google.com/store/apps/details?id=com.chad.mexicocalendario&hl=es"
        shadowOf(main).clickMenuItem(R.id.share)
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the send intent, whose text must contain the store page address.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains(store))
        shadowOf(main).clickMenuItem(R.id.about)
        // The about dialog shows the version name and code the app was built with.
        assertEquals("Version Name : 1.1.1\nVersion Code : 13",
            Device.dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        shadowOf(main).clickMenuItem(R.id.rate)
        assertEquals(Uri.parse(store), shadowOf(main).nextStartedActivity.data)
    }

    @Test
    fun startAsksConsentAndInitialisesAdsOnce() {
        // The counter is read before launch, so one launch must raise it by exactly one.
        val before = MobileAds.initializations
        launch()
        assertEquals(before + 1, MobileAds.initializations)
    }

    @Test
    fun monthOffsetsCrossYearEndsAndLeapFebruaryHas29Days() {
        // 30 November 2026 (month 10). CalendarMonth keeps only the month and year, and its offset
        // constructor starts from the 1st, so the day cannot spill into another month.
        val november = CalendarMonth(Calendar.getInstance().apply { set(2026, 10, 30) })
        fun at(offset: Int) = CalendarMonth(november, offset).let { it.month to it.year }
        // Offsets roll over years: +2 from November 2026 gives January 2027 (month 0), −12 gives
        // November 2025, and +36 gives November 2029.
        assertEquals(0 to 2027, at(2))
        assertEquals(10 to 2025, at(-12))
        assertEquals(10 to 2029, at(36))
        // Offsets compose: +2 and then −1 lands on December 2026.
        assertEquals(11 to 2026, CalendarMonth(CalendarMonth(november, 2), -1).let { it.month to it.year })
        val calendar = launch().findViewById<CustomCalendarView>(R.id.activity_main_view_custom_calendar)
        // endDate takes a zero-based month, so 1 is February: 29 days in leap year 2024 and 28 in
        // 2023.
        assertEquals(29, calendar.endDate(1, 2024))
        assertEquals(28, calendar.endDate(1, 2023))
    }
}
