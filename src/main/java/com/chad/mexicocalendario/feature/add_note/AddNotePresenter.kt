/*
 * Backs the add-note screen: it saves, updates, deletes and loads notes kept in the local Event
 * table. Notes with a reminder are mirrored into the device calendar provider. Per-date flags are
 * kept in preferences under "day/month/year" keys, and per-note flags under id keys. onCreate must
 * run first, because it sets the context, preference helper and DAO session that most methods
 * dereference with !!. Save and update run on AsyncTasks that call back the view on success.
 * createAlarmTwo inserts a calendar event, and setReminder attaches an alert and records the event
 * id, which delete and update later read to remove that event.
 */
package com.chad.mexicocalendario.feature.add_note

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.AsyncTask
import android.provider.CalendarContract

import com.chad.mexicocalendario.App
import com.chad.mexicocalendario.dao.DaoSession
import com.chad.mexicocalendario.helper.PreferenceHelper
import com.chad.mexicocalendario.models.CalendarDate
import com.chad.mexicocalendario.models.EventAlarm

import java.util.Calendar
import java.util.TimeZone

class AddNotePresenter {
    /**
     * Null until onCreate; it is only used to reach the content resolver for calendar inserts and
     * deletes.
     */
    private var context: Context? = null
    private val mView: AddNoteView
    private var preferenceHelper: PreferenceHelper? = null
    private var daoSession: DaoSession? = null

    constructor(mView: AddNoteView) {
        this.mView = mView
    }

    /**
     * Must run before any other method. The application context must be an App, otherwise the cast
     * throws; a null context fails at the !! before the helper is used.
     */
    fun onCreate(context: Context?) {
        this.context = context
        this.preferenceHelper = PreferenceHelper(context)
        this.daoSession = (context!!.applicationContext as App).daoSession
        mView.initView()
        mView.initListener()
    }

    fun saveAlarm(
        name: String?,
        day: Int?,
        month: Int?,
        year: Int?,
        hour: Int?,
        minute: Int?,
        isyearly: Int?,
        colorIndex: Int?,
        isAnual: Boolean,
        isReminder: Boolean
    ) {
        // Runs the inserts off the main thread; the view hears of success only through
        // successSaveAlarm in the task's onPostExecute.
        saveTask(name, day, month, year, hour, minute, isyearly, colorIndex, isAnual, isReminder).execute()
    }

    /**
     * The key is the note's date, not its id, so every note on the same day, month and year shares
     * one yearly flag.
     */
    fun getIsAnual(data: EventAlarm): Boolean {
        return preferenceHelper!!.getBoolean(
            "yearly_" + data.day + "/" + data.month + "/" + data.year
        )
    }

    /**
     * Unlike the yearly flag, this one is keyed by note id, so notes on the same date keep
     * separate reminder flags.
     */
    fun getIsReminder(data: EventAlarm): Boolean {
        return preferenceHelper!!.getBoolean(
            "reminder_" + data.id, true
        )
    }

    /**
     * A null isyearly throws at the !! before anything is written.
     */
    fun setIsAnual(data: EventAlarm, isyearly: Boolean?) {
        preferenceHelper!!.putBoolean(
            "yearly_" + data.day + "/" + data.month + "/" + data.year, isyearly!!
        )
    }

    fun createAlarmTwo(
        eventAlarm: EventAlarm
    ) {
        val calendarSchedule = Calendar.getInstance()
        calendarSchedule.set(Calendar.YEAR, eventAlarm.year!!)
        // The stored month goes straight into Calendar.MONTH, which counts January as 0, so a
        // stored 0 means January.
        calendarSchedule.set(Calendar.MONTH, eventAlarm.month!!)
        calendarSchedule.set(Calendar.DAY_OF_MONTH, eventAlarm.day!!)
        // Sets the time to hour:minute:00. The milliseconds keep whatever the current time had
        // when getInstance ran.
        calendarSchedule.set(
            calendarSchedule.get(Calendar.YEAR),
            calendarSchedule.get(Calendar.MONTH),
            calendarSchedule.get(Calendar.DAY_OF_MONTH),
            eventAlarm.hour!!,
            eventAlarm.minute!!,
            0
        )


        // Holds the same fields in a fresh instance. Its start and end are identical, so the
        // calendar event has zero length.
        val calendarScheduleTwo = Calendar.getInstance()
        calendarScheduleTwo.set(
            calendarSchedule.get(Calendar.YEAR),
            calendarSchedule.get(Calendar.MONTH),
            calendarSchedule.get(Calendar.DAY_OF_MONTH),
            eventAlarm.hour!!,
            eventAlarm.minute!!,
            0
        )

        val values = ContentValues()
        // The event is always written to the calendar whose provider id is 1.
        values.put(CalendarContract.Events.CALENDAR_ID, 1)
        values.put(CalendarContract.Events.TITLE, eventAlarm.name.toString())
        values.put(CalendarContract.Events.EVENT_LOCATION, "")
        values.put(CalendarContract.Events.DESCRIPTION, "")
        values.put(CalendarContract.Events.DTSTART, calendarScheduleTwo.timeInMillis)
        values.put(CalendarContract.Events.DTEND, calendarScheduleTwo.timeInMillis)
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
        val cr = context!!.contentResolver
        val uri: Uri? = cr.insert(CalendarContract.Events.CONTENT_URI, values)

        // The provider returns a URI ending in the new event's id. If the insert returns null,
        // eventID is null and the !! below throws into the caller.
        val eventID = uri?.lastPathSegment?.toLong()
        // A reminder offset of 0 minutes makes the alert fire at the event's start time.
        val minutes = 0

        setReminder(cr, eventID!!, minutes, eventAlarm.id, eventAlarm.day, eventAlarm.month, eventAlarm.year)
    }

    /**
     * On success, the event id is stored under both a date key and a note-id key. delete and
     * updateTask read only the id key. If id is null, that key ends in "null".
     */
    fun setReminder(cr: ContentResolver, eventID: Long, timeBefore: Int, id: Long?, day: Int?, month: Int?, year: Int?) {
        try {
            val values = ContentValues()
            values.put(CalendarContract.Reminders.MINUTES, timeBefore)
            values.put(CalendarContract.Reminders.EVENT_ID, eventID)
            values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
            cr.insert(CalendarContract.Reminders.CONTENT_URI, values)
            val c = CalendarContract.Reminders.query(cr, eventID, arrayOf(CalendarContract.Reminders.MINUTES))
            c.moveToFirst()
            c.close()
            preferenceHelper!!.putLong("event_id_" + day + "/" + month + "/" + year, eventID)
            preferenceHelper!!.putLong("event_id_" + id, eventID)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Removes the row and the calendar event whose id was stored for this note. Date-level flags
     * (alarm, color, yearly) are cleared only when count is 1 or less, so other notes on the same
     * date keep them. The note's reminder flag is always turned off.
     */
    fun delete(data: EventAlarm, count: Int) {
        daoSession!!.eventDao.deleteByKey(data.id)
        val cr = context!!.contentResolver
        val deleteUri: Uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, preferenceHelper!!.getLong("event_id_" + data.id));
        cr.delete(deleteUri, null, null)
        if(count <= 1) {
            preferenceHelper!!.putBoolean(
                "alarm_" + data.day + "/" + data.month + "/" + data.year, false
            )
            preferenceHelper!!.putInt(
                "color_" + data.day + "/" + data.month + "/" + data.year, 0
            )
            preferenceHelper!!.putBoolean(
                "yearly_" + data.day + "/" + data.month + "/" + data.year,
                false
            )
        }
        preferenceHelper!!.putBoolean(
            "reminder_" + data.id, false
        )

        mView.successDeleteAlarm(data)

    }

    fun updateAlarm(
        id: Long?,
        name: String?,
        day: Int?,
        month: Int?,
        year: Int?,
        hour: Int?,
        minute: Int?,
        isyearly: Int?,
        colorIndex: Int?,
        isAnual: Boolean,
        isReminder: Boolean
    ) {
        // Same pattern as saveAlarm: background work, then successSaveAlarm on success.
        updateTask(id, name, day, month, year, hour, minute, isyearly, colorIndex, isAnual, isReminder).execute()
    }

    /**
     * Reads the first Event row on the given date. When no row matches, moveToFirst leaves the
     * cursor out of range, so the first getLong throws and the catch shows a blank note for that
     * date.
     */
    fun getDetail(calendarDate: CalendarDate) {
        val db = daoSession!!.database
        val c: Cursor = db.rawQuery(
            "SELECT * FROM " + "Event" + " where " + "Day" + " =? and "+"Month" + " =? and "+"Year" + " =?"
            , arrayOf(
                calendarDate.day.toString(),
                calendarDate.month.toString(),
                calendarDate.year.toString()
            )
        )
        c.moveToFirst()
        try {
            val alarm = EventAlarm();
            alarm.id = c.getLong(c.getColumnIndex("ID"))
            alarm.name = c.getString(c.getColumnIndex("NAME"))
            alarm.day = c.getInt(c.getColumnIndex("DAY"))
            alarm.month = c.getInt(c.getColumnIndex("MONTH"))
            alarm.year = c.getInt(c.getColumnIndex("YEAR"))
            alarm.hour = c.getInt(c.getColumnIndex("HOUR"))
            alarm.minute = c.getInt(c.getColumnIndex("MINUTE"))
            alarm.isyearly = c.getInt(c.getColumnIndex("ISYEARLY"))
            mView.showDetail(alarm)
        } catch ( e: Exception) {
            // No stored note for this date: show an empty one
            val alarm = EventAlarm();
            alarm.name = ""
            alarm.day = calendarDate.day
            alarm.month = calendarDate.month
            alarm.year = calendarDate.year
            alarm.hour = 0
            alarm.minute = 0
            alarm.isyearly = 0
            mView.showDetail(alarm)
        } finally {
            c.close()
        }

    }

    /**
     * Same lookup by primary key. When no row matches, the fallback note carries the placeholder
     * date 1/1/1 instead of a real one.
     */
    fun getDetail(id: Long) {
        val db = daoSession!!.database
        val c: Cursor = db.rawQuery(
            "SELECT * FROM " + "Event" + " where " + "id" + " =?"
            , arrayOf(
                id.toString()
            )
        )
        c.moveToFirst()
        try {
            val alarm = EventAlarm();
            alarm.id = c.getLong(c.getColumnIndex("ID"))
            alarm.name = c.getString(c.getColumnIndex("NAME"))
            alarm.day = c.getInt(c.getColumnIndex("DAY"))
            alarm.month = c.getInt(c.getColumnIndex("MONTH"))
            alarm.year = c.getInt(c.getColumnIndex("YEAR"))
            alarm.hour = c.getInt(c.getColumnIndex("HOUR"))
            alarm.minute = c.getInt(c.getColumnIndex("MINUTE"))
            alarm.isyearly = c.getInt(c.getColumnIndex("ISYEARLY"))
            mView.showDetail(alarm)
        } catch ( e: Exception) {
            val alarm = EventAlarm();
            alarm.name = ""
            alarm.day = 1
            alarm.month = 1
            alarm.year = 1
            alarm.hour = 0
            alarm.minute = 0
            alarm.isyearly = 0
            mView.showDetail(alarm)
        } finally {
            c.close()
        }

    }

    /**
     * Holds a copy of the form values. year is a var because each loop pass advances it to the
     * next year.
     */
    inner class saveTask : AsyncTask<Void, Void, String> {
        val day: Int?
        val month: Int?
        var year: Int?
        val hour: Int?
        val minute: Int?
        val isyearly: Int?
        private val name: String?
        val colorIndex: Int?
        val isAnual: Boolean
        val isReminder: Boolean

        constructor(
            name: String?,
            day: Int?,
            month: Int?,
            year: Int?,
            hour: Int?,
            minute: Int?,
            isyearly: Int?,
            colorIndex: Int?,
            isAnual: Boolean,
            isReminder: Boolean
        ) {
            this.name = name;
            this.day = day;
            this.month = month;
            this.year = year;
            this.hour = hour;
            this.minute = minute;
            this.isyearly = isyearly;
            this.colorIndex = colorIndex;
            this.isAnual = isAnual;
            this.isReminder = isReminder;
        }

        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg params: Void?): String {
            try {
                val eventDao = daoSession!!.getEventDao()
                // A yearly note is stored for this year and the next four
                for (i in 0..if (isAnual) 4 else 0) {
                    val alarm = EventAlarm()
                    // Capitalizes only the first character; a null name stays null.
                    alarm.name = name?.replaceFirstChar { it.uppercase() }
                    alarm.day = day
                    alarm.month = month
                    alarm.year = this@saveTask.year
                    alarm.hour = hour
                    alarm.minute = minute
                    alarm.isyearly = isyearly
                    eventDao.insert(alarm)
                    if (isReminder) {
                        // Runs after the insert, so the reminder preference keys use the id of the
                        // row just stored.
                        createAlarmTwo(alarm)
                    }
                    preferenceHelper!!.putBoolean(
                        "alarm_" + alarm.day + "/" + alarm.month + "/" + alarm.year, true
                    )
                    preferenceHelper!!.putInt(
                        "color_" + alarm.day + "/" + alarm.month + "/" + alarm.year,
                        colorIndex!!
                    )
                    preferenceHelper!!.putBoolean(
                        "yearly_" + alarm.day + "/" + alarm.month + "/" + alarm.year,
                        isAnual
                    )
                    preferenceHelper!!.putBoolean(
                        "reminder_" + alarm.id,
                        isReminder
                    )
                    this@saveTask.year = this@saveTask.year!! + 1;
                }

            } catch (ex: Exception) {
                // An empty string marks failure; onPostExecute tests the length and then skips the
                // success callback.
                return "";
            }
            return "success";
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            // doInBackground always returns a non-null string, so the !! cannot fail here.
            if (result!!.length > 0) {
                mView.successSaveAlarm()
            }
        }
    }

    /**
     * Same fields as saveTask plus the note's id, which marks which row is replaced rather than
     * re-inserted.
     */
    inner class updateTask : AsyncTask<Void, Void, String> {
        val id: Long?
        val day: Int?
        val month: Int?
        var year: Int?
        val hour: Int?
        val minute: Int?
        val isyearly: Int?
        val name: String?
        val colorIndex: Int?
        val isAnual: Boolean
        val isReminder: Boolean

        constructor(
            id: Long?,
            name: String?,
            day: Int?,
            month: Int?,
            year: Int?,
            hour: Int?,
            minute: Int?,
            isyearly: Int?,
            colorIndex: Int?,
            isAnual: Boolean,
            isReminder: Boolean
        ) {
            this.id = id;
            this.name = name;
            this.day = day;
            this.month = month;
            this.year = year;
            this.hour = hour;
            this.minute = minute;
            this.isyearly = isyearly;
            this.colorIndex = colorIndex;
            this.isAnual = isAnual;
            this.isReminder = isReminder;
        }

        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg params: Void?): String {
            try {
                val eventDao = daoSession!!.getEventDao()
                // A yearly note is rewritten from four years back to four years ahead
                for (i in 0..if (isAnual) {this@updateTask.year = this@updateTask.year!! - 4; 8} else 0) {
                    val cr = context!!.contentResolver
                    // Pass 4 of a yearly note, or the only pass, is the note's own year: it keeps
                    // the note's id and replaces its row and calendar event. Other years get new
                    // rows.
                    val ownYear = !isAnual || i == 4
                    if (ownYear) {
                        // Only the calendar event recorded for this note's id is removed. Events
                        // made for the other years' rows are not looked up here.
                        val deleteUri: Uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, preferenceHelper!!.getLong("event_id_" + id));
                        cr.delete(deleteUri, null, null)
                    }
                    val alarm = EventAlarm()
                    alarm.id = if (ownYear) this@updateTask.id else null
                    // Unlike saveTask, the name is stored as typed, without capitalizing its first
                    // letter.
                    alarm.name = name
                    alarm.day = day
                    alarm.month = month
                    alarm.year = this@updateTask.year
                    alarm.hour = hour
                    alarm.minute = minute
                    alarm.isyearly = isyearly
                    // With the note's id this replaces its row; without one it inserts and fills
                    // in the new id.
                    eventDao.saveInTx(alarm)
                    if (isReminder) {
                        createAlarmTwo(alarm)
                    }
                    // The task's day and month equal the alarm's, so these keys match those that
                    // saveTask writes.
                    preferenceHelper!!.putBoolean(
                        "alarm_" + day + "/" + month + "/" + this@updateTask.year,
                        true
                    )
                    preferenceHelper!!.putInt(
                        "color_" + alarm.day + "/" + alarm.month + "/" + alarm.year,
                        colorIndex!!
                    )
                    preferenceHelper!!.putBoolean(
                        "yearly_" + day + "/" + month + "/" + this@updateTask.year,
                        isAnual
                    )
                    // For new rows this uses the id that saveInTx just filled in, so each year's
                    // row gets its own reminder flag.
                    preferenceHelper!!.putBoolean(
                        "reminder_" + alarm.id,
                        isReminder
                    )
                    this@updateTask.year = this@updateTask.year!! + 1;
                }

            } catch (ex: Exception) {
                // The failure is printed, and returning "" suppresses the success callback; rows
                // written in earlier passes remain.
                ex.printStackTrace()
                return "";
            }
            return "success";
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            if (result!!.length > 0) {
                mView.successSaveAlarm()
            }
        }
    }

}
