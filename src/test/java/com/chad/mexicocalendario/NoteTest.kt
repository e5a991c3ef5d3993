/*
 * Robolectric tests drive the note screens end to end: NoteActivity lists the notes of a day and
 * AddNoteActivity creates, edits and deletes one. Each test seeds notes straight into the greenDAO
 * event table and shared preferences. It starts each screen from the intent the previous screen
 * actually fired, so the extras match a real launch. It then checks database rows, preference keys
 * per date or per note id, calendar provider events and the result codes handed back to the
 * caller. Device.prepare runs before each test and Device.close after it.
 */
package com.chad.mexicocalendario

import android.Manifest
import android.app.AlarmManager
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.ContentUris
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.CalendarContract
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.mexicocalendario.dao.EventDao
import com.chad.mexicocalendario.feature.add_alarm.AddAlarmActivity
import com.chad.mexicocalendario.feature.add_note.AddNoteActivity
import com.chad.mexicocalendario.feature.main.MainActivity
import com.chad.mexicocalendario.feature.note.NoteActivity
import com.chad.mexicocalendario.models.EventAlarm
import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NoteTest {
    /**
     * Both calendar permissions, read and write; tests grant them on the application shadow before
     * a save that should write a calendar event.
     */
    private val calendarPermissions = arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
    /**
     * A getter rather than a stored value, so each access reads the session of the application
     * prepared for the running test.
     */
    private val dao get() = Device.app.daoSession.eventDao

    @Before
    fun setUp() = Device.prepare()

    @After
    fun tearDown() = Device.close()

    /**
     * Months are zero-based as in Calendar, so month 5 is June in the first test and month 2 is
     * March in the second.
     */
    private fun notesOf(day: Int, month: Int, year: Int) = Device.start(NoteActivity::class.java,
        Intent().putExtra("day", day).putExtra("month", month).putExtra("year", year)).also { Device.idle(1) }

    /** Opens a note (id 0: a new one) from the notes of its day, as NoteActivity does. */
    private fun openNote(id: Long, day: Int, month: Int, year: Int, count: Int = 1): AddNoteActivity {
        // The notes screen is both the launcher and the result receiver; count is how many notes
        // the day holds, 0 for a day with none.
        val notes = notesOf(day, month, year)
        AddNoteActivity.Start.execute(notes, notes, id, day, month, year, false, count)
        // The intent the notes screen just fired is replayed into a new AddNoteActivity, so it
        // carries exactly the extras a real launch would.
        return Device.start(AddNoteActivity::class.java, shadowOf(notes).nextStartedActivity)
    }

    /**
     * Every click is followed by Device.idle, so callers never idle by hand after a click.
     */
    private fun View.click() = performClick().also { Device.idle() }

    private fun AddNoteActivity.name() = findViewById<EditText>(R.id.etName)

    /**
     * The time button must open the latest dialog; its time is set and confirmed with the positive
     * button, as a user would.
     */
    private fun AddNoteActivity.pickTime(hour: Int, minute: Int) {
        findViewById<View>(R.id.btnTime).click()
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        picker.updateTime(hour, minute)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).click()
    }

    /**
     * Inserts through the DAO without any screen; greenDAO writes the new id back onto the object,
     * which callers then read as id, and the default time is 06:00.
     */
    private fun note(name: String, day: Int, month: Int, year: Int, hour: Int = 6, minute: Int = 0) =
        EventAlarm(null, name, day, month, year, hour, minute, 0).also { dao.insert(it) }

    /**
     * One row while the event exists, zero once it is deleted.
     */
    private fun eventCount(eventId: Long) = Device.app.contentResolver
        .query(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId), null, null, null, null)!!.use { it.count }

    @Test
    fun notesOfADayAreListedOpenedAndReportChangesToTheMainScreen() {
        // With ismuslim set, the date header gains a second line with the Hijri date.
        Device.prefs.putBoolean("ismuslim", true)
        val first = note("Dentista", 15, 5, 2025, 7, 5)
        note("Cumpleaños", 15, 5, 2025)
        // Only the first note is flagged for a reminder, keyed by its id, so the two rows differ
        // in the reminder icon.
        Device.prefs.putBoolean("reminder_${first.id}", true)
        val main = Device.start(MainActivity::class.java).also { Device.idle(1) }
        NoteActivity.Start.execute(main, main, 15, 5, 2025, false)
        val noteIntent = shadowOf(main).nextStartedActivity
        val notes = Device.start(NoteActivity::class.java, noteIntent).also { Device.idle(1) }

        assertEquals("Domingo, 15 Junio 2025\nAl-Ahad, 19 Dhu al-Hiyya 1446", notes.findViewById<TextView>(R.id.tvDate).text.toString())
        val list = notes.findViewById<RecyclerView>(R.id.rvList)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()
        assertEquals(listOf("1. Dentista", "2. Cumpleaños"), rows.map { text(it, R.id.tvNo) + " " + text(it, R.id.tvName) })
        assertEquals("07:05", text(rows[0], R.id.tvTime))
        // The first row shows 07:05 while the second, inserted with the default 06:00, hides its
        // time; the unflagged row keeps its reminder icon INVISIBLE, which still takes up layout
        // space.
        assertEquals(listOf(View.VISIBLE, View.GONE), rows.map { it.findViewById<View>(R.id.tvTime).visibility })
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE), rows.map { it.findViewById<View>(R.id.ivReminder).visibility })

        notes.findViewById<View>(R.id.ibAdd).click()
        val add = shadowOf(notes).nextStartedActivity
        assertEquals(AddNoteActivity::class.java.name, add.component!!.className)
        // A new note is opened with id 0 and a count equal to the two notes already on the day.
        assertEquals(0L to 2, add.getLongExtra("id", -1) to add.getIntExtra("count", -1))
        rows[0].findViewById<View>(R.id.llRoot).click()
        // Tapping a row opens that note by its database id.
        assertEquals(first.id, shadowOf(notes).nextStartedActivity.getLongExtra("id", -1))

        // Counting removed items shows that a result reloads the list by first removing both old
        // rows.
        var removed = 0
        list.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { removed += itemCount }
        })
        // Result code 1 from the add screen makes the notes screen reload, and the same code is
        // later passed on to main when back is pressed.
        shadowOf(notes).receiveResult(add, 1, Intent())
        Device.idle()
        assertEquals(2, removed)
        notes.onBackPressed()
        assertTrue(notes.isFinishing)
        assertEquals(1, shadowOf(notes).resultCode)
        val today = Calendar.getInstance()
        // A note for today is added while main waits; main's list grows by exactly one only after
        // it receives result 1 from the notes screen.
        note("Nuevo", today[Calendar.DAY_OF_MONTH], today[Calendar.MONTH], today[Calendar.YEAR])
        val shown = main.findViewById<RecyclerView>(R.id.rvList).adapter!!.itemCount
        shadowOf(main).receiveResult(noteIntent, 1, Intent())
        Device.idle(1)
        assertEquals(shown + 1, main.findViewById<RecyclerView>(R.id.rvList).adapter!!.itemCount)
    }

    @Test
    fun newNoteIsSavedWithItsColourYearsReminderTimeAndCalendarEvent() {
        // Count 0, because no notes exist yet on 20 March 2026.
        val add = openNote(0, 20, 2, 2026, 0)
        add.name().setText("reunión")
        add.findViewById<View>(R.id.btnChooseColor).click()
        val chooser = ShadowDialog.getLatestDialog()
        // Before any choice, colour 1 carries the check and the other colour buttons have no
        // drawable.
        assertEquals(R.drawable.ic_check, shadowOf(chooser.findViewById<ImageButton>(R.id.btnColor1).drawable).createdFromResId)
        assertNull(chooser.findViewById<ImageButton>(R.id.btnColor2).drawable)
        chooser.findViewById<View>(R.id.btnColor5).click()
        assertEquals(R.drawable.oval5, shadowOf(add.findViewById<ImageView>(R.id.btnChooseColor).drawable).createdFromResId)
        // Turning on the yearly repeat makes the save write one row per year.
        add.findViewById<View>(R.id.ibAnual).click()
        add.pickTime(7, 30)
        assertEquals("07:30", add.findViewById<TextView>(R.id.tvTime).text.toString())
        // Granted before saving, so the save writes the calendar event and its reminder without
        // asking for permission.
        shadowOf(Device.app).grantPermissions(*calendarPermissions)
        add.findViewById<View>(R.id.btnSave).click()

        val rows = dao.queryBuilder().orderAsc(EventDao.Properties.year).list()
        // A yearly note starting in 2026 becomes five rows, 2026 through 2030.
        assertEquals((2026..2030).toList(), rows.map { it.year })
        // The name is stored capitalised: "reunión" comes back as "Reunión".
        assertTrue(rows.all { it.name == "Reunión" && it.day == 20 && it.month == 2 && it.hour == 7 && it.minute == 30 })
        for (row in rows) {
            val date = "20/2/${row.year}"
            // Date keys use day/month/year with the zero-based month, for example alarm_20/2/2026.
            assertTrue(Device.prefs.getBoolean("alarm_$date") && Device.prefs.getBoolean("yearly_$date"))
            assertEquals(5, Device.prefs.getInt("color_$date"))
            assertTrue(Device.prefs.getBoolean("reminder_${row.id}"))
            // Each row has its own calendar event, found through the event id stored under the
            // row's id, and each event has exactly one reminder.
            val eventId = Device.prefs.getLong("event_id_${row.id}")
            assertEquals(1, eventCount(eventId))
            assertEquals(1, CalendarContract.Reminders.query(Device.app.contentResolver, eventId,
                arrayOf(CalendarContract.Reminders.MINUTES)).use { it.count })
        }
        assertTrue(add.isFinishing)
        assertEquals(1, shadowOf(add).resultCode)
    }

    @Test
    fun noteIsLoadedUpdatedAndDeletedWithItsCalendarEvent() {
        shadowOf(Device.app).grantPermissions(*calendarPermissions)
        val create = openNote(0, 8, 3, 2026, 0)
        create.name().setText("Cita")
        create.findViewById<View>(R.id.btnSave).click()
        // single fails unless the save wrote exactly one row, since the yearly repeat was not
        // turned on.
        val id = dao.loadAll().single().id!!

        val edit = openNote(id, 8, 3, 2026)
        assertEquals("Cita", edit.name().text.toString())
        assertEquals("06:00", edit.findViewById<TextView>(R.id.tvTime).text.toString())
        assertEquals(R.drawable.ic_check_gray, shadowOf(edit.findViewById<ImageView>(R.id.ibReminder).drawable).createdFromResId)
        // An existing note shows the delete button labelled Borrar.
        assertEquals("Borrar", edit.findViewById<TextView>(R.id.btnDelete).text.toString())
        edit.name().setText("Cita médica")
        edit.findViewById<View>(R.id.btnSave).click()
        assertEquals("Cita médica", dao.load(id).name)
        assertEquals(1, shadowOf(edit).resultCode)
        // Turning on yearly for the existing 2026 note keeps its row at 8/3/2026 and adds copies
        // for the other years, nine rows from 2022 to 2030.
        val yearly = openNote(id, 8, 3, 2026)
        yearly.findViewById<View>(R.id.ibAnual).click()
        yearly.findViewById<View>(R.id.btnSave).click()
        assertEquals(8 to 2026, dao.load(id).let { it.day to it.year })
        assertEquals((2022..2030).toList(), dao.queryBuilder().orderAsc(EventDao.Properties.year).list().map { it.year })
        assertTrue(Device.prefs.getBoolean("yearly_8/3/2026"))
        // The yearly copies are removed so that only the original note is left to delete.
        dao.queryBuilder().where(EventDao.Properties.year.notEq(2026)).buildDelete().executeDeleteWithoutDetachingEntities()

        val eventId = Device.prefs.getLong("event_id_$id")
        assertEquals(1, eventCount(eventId))
        val delete = openNote(id, 8, 3, 2026)
        delete.findViewById<View>(R.id.btnDelete).click()
        // Delete first asks for confirmation, and nothing is removed until the positive button is
        // pressed.
        assertEquals("¿Seguro que quieres borrar esta nota?",
            Device.dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        Device.dialog.getButton(DialogInterface.BUTTON_POSITIVE).click()
        // With no other notes on the day, confirming removes the row, its calendar event, the
        // date's alarm flag and its colour.
        assertNull(dao.load(id))
        assertEquals(0, eventCount(eventId))
        assertFalse(Device.prefs.getBoolean("alarm_8/3/2026"))
        assertEquals(0, Device.prefs.getInt("color_8/3/2026"))
        assertTrue(delete.isFinishing)
        assertEquals(1, shadowOf(delete).resultCode)
    }

    @Test
    fun emptyTextAsksToFillANewNoteAndToDeleteAnExistingOne() {
        openNote(0, 1, 0, 2026, 0).findViewById<View>(R.id.btnSave).click()
        assertEquals("Please fill note!", Device.dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertTrue(dao.loadAll().isEmpty())

        val kept = note("Cita", 1, 0, 2026)
        val edit = openNote(kept.id!!, 1, 0, 2026)
        // A single space counts as empty text.
        edit.name().setText(" ")
        edit.findViewById<View>(R.id.btnSave).click()
        assertEquals("Borrar", Device.dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        Device.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).click()
        assertEquals(listOf(kept.id), dao.loadAll().map { it.id })
    }

    @Test
    fun timeFromMidnightTo0005IsSavedAs0001OnceCalendarPermissionIsGranted() {
        val add = openNote(0, 2, 1, 2026, 0)
        add.name().setText("Pastilla")
        add.pickTime(0, 3)
        assertEquals("00:03", add.findViewById<TextView>(R.id.tvTime).text.toString())
        add.findViewById<View>(R.id.btnSave).click()
        // Without the permission, the save requests it with code 100 instead of writing.
        assertEquals(100, shadowOf(add).lastRequestedPermission.requestCode)
        // An empty result, as Android delivers for an interrupted request, and a denied one both
        // leave the database empty.
        add.onRequestPermissionsResult(100, arrayOf(), intArrayOf())
        add.onRequestPermissionsResult(100, calendarPermissions, intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        Device.idle()
        assertTrue(dao.loadAll().isEmpty())

        shadowOf(Device.app).grantPermissions(*calendarPermissions)
        add.onRequestPermissionsResult(100, calendarPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        Device.idle()
        // 00:03 was picked, yet 00:01 is stored.
        assertEquals(0 to 1, dao.loadAll().single().let { it.hour to it.minute })
    }

    @Test
    fun deleteKeepsTheDayMarkedWhileOtherNotesRemain() {
        val notes = listOf(note("Uno", 9, 4, 2026), note("Dos", 9, 4, 2026))
        Device.prefs.putBoolean("alarm_9/4/2026", true)
        Device.prefs.putInt("color_9/4/2026", 6)
        // the alarm screen of the other version schedules the date's broadcast
        val main = Device.start(MainActivity::class.java)
        AddAlarmActivity.Start.execute(main, main, 9, 4, 2026, false)
        Device.start(AddAlarmActivity::class.java, shadowOf(main).nextStartedActivity).also { Device.idle() }
            .findViewById<View>(R.id.btnSave).click()
        // The AlarmManager shadow lists what is scheduled, so the test can see the single alarm
        // appear and then disappear.
        val alarms = shadowOf(Device.app.getSystemService(AlarmManager::class.java))
        assertEquals(1, alarms.scheduledAlarms.size)
        // left is the count passed to the add screen. Deleting with count 2 keeps alarm_9/4/2026
        // true and colour 6. Deleting with count 1 clears both and leaves no alarm scheduled.
        for ((left, note) in listOf(2 to notes[0], 1 to notes[1])) {
            openNote(note.id!!, 9, 4, 2026, left).findViewById<View>(R.id.btnDelete).click()
            Device.dialog.getButton(DialogInterface.BUTTON_POSITIVE).click()
            assertEquals(left > 1, Device.prefs.getBoolean("alarm_9/4/2026"))
            assertEquals(if (left > 1) 6 else 0, Device.prefs.getInt("color_9/4/2026"))
        }
        assertTrue(dao.loadAll().isEmpty())
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun backClosesTheNotesWhenTheAdFailsToShow() {
        // Back must still finish the notes screen after Device.failingAd has run on it.
        val notes = notesOf(9, 4, 2026)
        Device.failingAd(notes)
        notes.onBackPressed()
        assertTrue(notes.isFinishing)
    }
}
