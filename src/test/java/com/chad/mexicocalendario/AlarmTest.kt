/*
 * Robolectric tests of the alarm screen. Each opens AddAlarmActivity for a date through
 * Start.execute from MainActivity, types a name and saves. The tests then check the EVENT rows,
 * the AlarmManager schedule and the date's alarm_ and color_ preference keys. Device runs
 * AsyncTask work at once before each test and destroys the started activities after it.
 */
package com.chad.mexicocalendario

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.EditText
import com.chad.mexicocalendario.feature.add_alarm.AddAlarmActivity
import com.chad.mexicocalendario.feature.main.MainActivity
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
class AlarmTest {
    /**
     * Getters rather than stored values, because Robolectric builds a new application for each
     * test.
     */
    private val dao get() = Device.app.daoSession.eventDao
    private val alarms get() = shadowOf(Device.app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    @Before
    fun setUp() = Device.prepare()

    @After
    fun tearDown() = Device.close()

    /** The alarm screen of a date (20 December 2030 unless given), started through its Start.execute from the main screen. */
    private fun openAlarm(day: Int = 20, month: Int = 11, year: Int = 2030): AddAlarmActivity {
        val main = Device.start(MainActivity::class.java)
        AddAlarmActivity.Start.execute(main, main, day, month, year, false)
        // Start.execute only records an intent on the main activity. The next started intent is
        // taken from its shadow and launched by hand, then the looper is idled.
        return Device.start(AddAlarmActivity::class.java, shadowOf(main).nextStartedActivity).also { Device.idle() }
    }

    private fun AddAlarmActivity.save(name: String) {
        findViewById<EditText>(R.id.etName).setText(name)
        findViewById<View>(R.id.btnSave).performClick()
        Device.idle()
    }

    @Test
    fun alarmScreenStoresSchedulesUpdatesAndDeletesTheDatesAlarm() {
        val lastYear = Calendar.getInstance().apply { add(Calendar.YEAR, -1) }
        // A note dated one year ago. The screen must show its name but schedule nothing, since
        // that time has passed.
        dao.insert(EventAlarm(null, "Pasado", lastYear[Calendar.DAY_OF_MONTH], lastYear[Calendar.MONTH], lastYear[Calendar.YEAR], 1, 1, 0))
        var alarm = openAlarm(lastYear[Calendar.DAY_OF_MONTH], lastYear[Calendar.MONTH], lastYear[Calendar.YEAR])
        assertEquals("Pasado", alarm.findViewById<EditText>(R.id.etName).text.toString())
        assertTrue(alarms.scheduledAlarms.isEmpty())
        // Cleared so that the next save leaves the only row, which single() relies on.
        dao.deleteAll()

        alarm = openAlarm()
        assertEquals("", alarm.findViewById<EditText>(R.id.etName).text.toString())
        val chooseColor = alarm.findViewById<View>(R.id.btnChooseColor)
        chooseColor.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnColor7).performClick()
        assertEquals(alarm.resources.getColor(R.color.c7), (chooseColor.background as ColorDrawable).color)
        alarm.save("Pago")
        // A new note is stored with hour 1 and minute 1. Its id is kept to follow the same row
        // through the update and the delete below.
        val id = dao.loadAll().single().let { assertEquals("Pago" to (1 to 1), it.name to (it.hour to it.minute)); it.id }
        val oneAm = Calendar.getInstance().apply { clear(); set(2030, 11, 20, 1, 0) }
        // The alarm fires at 1:00 on 20 December 2030, in the default time zone.
        assertEquals(oneAm.timeInMillis, alarms.nextScheduledAlarm!!.triggerAtTime)
        // Preference keys are day/month/year with a zero-based month, so 20 December 2030 is
        // 20/11/2030. The colour index 7 matches the btnColor7 choice.
        assertTrue(Device.prefs.getBoolean("alarm_20/11/2030"))
        assertEquals(7, Device.prefs.getInt("color_20/11/2030"))
        assertTrue(alarm.isFinishing)
        // Result code 1 is what the screen returns to its caller after a save.
        assertEquals(1, shadowOf(alarm).resultCode)

        alarm = openAlarm()
        assertEquals("Pago", alarm.findViewById<EditText>(R.id.etName).text.toString())
        alarm.save("Pago de luz")
        // Saving again on a date that already has a row updates that row under the same id.
        assertEquals("Pago de luz", dao.load(id).name)

        // 21 November 2030 has the same day + month + year sum as 20 December 2030
        openAlarm(21, 10, 2030).save("Renta")
        // Both dates sum to 2061 (20 + 11 + 2030 and 21 + 10 + 2030), yet two alarms stay
        // scheduled, so the second save did not replace the first.
        assertEquals(2, alarms.scheduledAlarms.size)

        alarm = openAlarm()
        alarm.findViewById<View>(R.id.btnDelete).performClick()
        Device.idle()
        // The delete removes the row and clears both keys; the int reads back as 0 once it is
        // absent.
        assertNull(dao.load(id))
        assertFalse(Device.prefs.getBoolean("alarm_20/11/2030"))
        assertEquals(0, Device.prefs.getInt("color_20/11/2030"))
        assertTrue(alarm.isFinishing)
        val renta = Calendar.getInstance().apply { clear(); set(2030, 10, 21, 1, 0) }
        // Only the 21 November alarm remains, so the delete cancelled just the deleted date's
        // alarm.
        assertEquals(listOf(renta.timeInMillis), alarms.scheduledAlarms.map { it.triggerAtTime })
    }

    @Test
    fun alarmBroadcastPostsTheNoteNameOpeningTheMainScreen() {
        // Two saves on one date: the second renames the single row, so the notification has to
        // carry the later name.
        openAlarm().save("Pago")
        openAlarm().save("Pago de luz")
        // Fires the scheduled PendingIntent by hand, as AlarmManager would at the trigger time.
        alarms.nextScheduledAlarm!!.operation!!.send()
        Device.idle()
        val notification = shadowOf(Device.app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Pago de luz", notification.extras.getString(Notification.EXTRA_TEXT))
        // The notification's tap intent leads to MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun backClosesTheAlarmScreenAtOnceOrWhenTheAdFailsToShow() {
        val alarm = openAlarm()
        alarm.onBackPressed()
        assertTrue(alarm.isFinishing)

        val withAd = openAlarm()
        // The ad reports a failure when shown, and back must still close the screen.
        Device.failingAd(withAd)
        withAd.onBackPressed()
        assertTrue(withAd.isFinishing)
    }
}
