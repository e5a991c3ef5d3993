/*
 * Stores date-based alarm events in the app's database and schedules a broadcast to AlarmReceiver
 * on each event's date. The view must call onCreate first, because it sets the context, preference
 * helper and DAO session that the other methods rely on. Saving, updating and deleting each write
 * the Event row, mirror a per-date flag and color index into preferences, and report to the view.
 * getDetail loads a date's event and reschedules its alarm when that date has not passed, so
 * opening a date also restores its alarm.
 */
package com.chad.mexicocalendario.feature.add_alarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.os.Build

import com.chad.mexicocalendario.App
import com.chad.mexicocalendario.dao.DaoSession
import com.chad.mexicocalendario.dao.EventDao
import com.chad.mexicocalendario.helper.PreferenceHelper
import com.chad.mexicocalendario.models.CalendarDate
import com.chad.mexicocalendario.models.EventAlarm
import com.chad.mexicocalendario.receiver.AlarmReceiver

import java.util.Calendar

/**
 * Results go to mView through callbacks rather than return values.
 */
class AddAlarmPresenter(private val mView: AddAlarmView) {
    /**
     * These stay null until onCreate runs, and the later methods force-unwrap them.
     */
    private var daoSession: DaoSession? = null
    private var context: Context? = null
    private var preferenceHelper: PreferenceHelper? = null

    fun onCreate(context: Context?) {
        this.context = context
        preferenceHelper = PreferenceHelper(context)
        // The cast requires the application object to be App.
        daoSession = (context!!.applicationContext as App).daoSession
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
        colorIndex: Int?
    ) {
        val eventDao: EventDao = daoSession!!.eventDao
        val data = EventAlarm()
        data.name = name
        data.day = day
        data.month = month
        data.year = year
        data.hour = hour
        data.minute = minute
        data.isyearly = isyearly

        eventDao.insert(data)

        createAlarm(data)
        // Keys are built from day/month/year, so one flag and one color index are kept per date;
        // colorIndex must be non-null.
        preferenceHelper!!.putBoolean("alarm_" + data.day + "/" + data.month + "/" + data.year, true)
        preferenceHelper!!.putInt("color_" + data.day + "/" + data.month + "/" + data.year, colorIndex!!)
        mView.successSaveAlarm(data)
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
        colorIndex: Int?
    ) {
        val eventDao: EventDao = daoSession!!.eventDao
        val data = EventAlarm()
        // The given id names the stored record that saveInTx writes.
        data.id = id
        data.name = name
        data.day = day
        data.month = month
        data.year = year
        data.hour = hour
        data.minute = minute
        data.isyearly = isyearly
        eventDao.saveInTx(data)

        // The same date gives the same request code, so this alarm replaces any alarm already
        // pending for that date.
        createAlarm(data)
        preferenceHelper!!.putBoolean("alarm_" + data.day + "/" + data.month + "/" + data.year, true)
        preferenceHelper!!.putInt("color_" + data.day + "/" + data.month + "/" + data.year, colorIndex!!)
        mView.successSaveAlarm(data)
    }

    fun deleteData(data: EventAlarm) {
        val eventDao: EventDao = daoSession!!.eventDao
        eventDao.deleteByKey(data.id)
        // Clears the date's flag and resets its color index to 0.
        preferenceHelper!!.putBoolean("alarm_" + data.day + "/" + data.month + "/" + data.year, false)
        preferenceHelper!!.putInt("color_" + data.day + "/" + data.month + "/" + data.year, 0)

        mView.successDeleteAlarm(data)
    }

    // REINICIAR ALARMA
    fun createAlarm(eventAlarm: EventAlarm) {
        val savedCalendar = Calendar.getInstance()
        // clear() zeroes every field, so seconds and milliseconds do not carry over from the
        // current time.
        savedCalendar.clear()
        // Fires at 01:00 on the event's date
        savedCalendar[eventAlarm.year!!, eventAlarm.month!!, eventAlarm.day!!, 1, 0] = 0
        val manager = context?.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(context, AlarmReceiver::class.java)
        intent.putExtra("name", eventAlarm.name)
        // Request code is the date as yyyymmdd with a 0-based month, so each date keeps its own
        // alarm: 1/2/2024 gives 20240201 and 2/1/2024 gives 20240102.
        val requestCode = eventAlarm.year!! * 10000 + eventAlarm.month!! * 100 + eventAlarm.day!!
        val pending =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // FLAG_UPDATE_CURRENT puts the new "name" extra into an existing intent of this code.
                PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            } else {
                // Before S, FLAG_CANCEL_CURRENT drops any earlier intent with this code and builds
                // a new one with the current extras.
                PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT)
            }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This call fires at the exact time even while the device is idle; the older set call
            // below uses the same trigger time.
            manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, savedCalendar.timeInMillis, pending)
        } else {
            manager[AlarmManager.RTC_WAKEUP, savedCalendar.timeInMillis] = pending
        }
    }

    fun getDetail(calendarDate: CalendarDate) {
        val db = daoSession!!.database
        // The arguments are bound as strings and matched against the Day, Month and Year columns;
        // only the first matching row is read.
        val c: Cursor = db.rawQuery(
            "SELECT * FROM Event where Day =? and Month =? and Year =?",
            arrayOf("" + calendarDate.day, "" + calendarDate.month, "" + calendarDate.year)
        )
        c.moveToFirst()
        try {
            val alarm = EventAlarm()
            alarm.id = c.getLong(c.getColumnIndex("ID"))
            alarm.name = c.getString(c.getColumnIndex("NAME"))
            alarm.day = c.getInt(c.getColumnIndex("DAY"))
            alarm.month = c.getInt(c.getColumnIndex("MONTH"))
            alarm.year = c.getInt(c.getColumnIndex("YEAR"))
            alarm.hour = c.getInt(c.getColumnIndex("HOUR"))
            alarm.minute = c.getInt(c.getColumnIndex("MINUTE"))
            alarm.isyearly = c.getInt(c.getColumnIndex("ISYEARLY"))

            //// TO RESTART ALARM
            val currentDate = System.currentTimeMillis()
            val calendar: Calendar = Calendar.getInstance()
            calendar.timeInMillis = currentDate
            // For example, on 15 March 2024 the left side is 20240215 (the 0-based month 2); a
            // stored month 2, day 10 gives 20240210, which is smaller, so no alarm is set.
            val dayOfMonth = calendar[Calendar.DAY_OF_MONTH]
            val day = alarm.day!!
            // Compares the whole date as yyyymmdd, so only today's or a later date is rescheduled.
            if (calendar[Calendar.YEAR] * 10000 + calendar[Calendar.MONTH] * 100 + dayOfMonth <=
                alarm.year!! * 10000 + alarm.month!! * 100 + day) {
                createAlarm(alarm)
            }
            mView.showDetail(alarm)
        } catch (e: Exception) {
            // With no matching row the cursor reads throw, and a blank alarm for the date at 00:00
            // with isyearly 0 is shown.
            val alarm = EventAlarm()
            alarm.name = ""
            alarm.day = calendarDate.day
            alarm.month = calendarDate.month
            alarm.year = calendarDate.year
            alarm.hour = 0
            alarm.minute = 0
            alarm.isyearly = 0
            mView.showDetail(alarm)
        } finally {
            // The cursor is closed on both paths.
            c.close()
        }
    }
}
