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
    private val dao get() = Device.app.daoSession.eventDao
    private val alarms get() = shadowOf(Device.app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    @Before
    fun setUp() = Device.prepare()

    @After
    fun tearDown() = Device.close()

    /** The alarm screen of 20 December 2030, started through its Start.execute from the main screen. */
    private fun openAlarm(): AddAlarmActivity {
        val main = Device.start(MainActivity::class.java)
        AddAlarmActivity.Start.execute(main, main, 20, 11, 2030, false)
        return Device.start(AddAlarmActivity::class.java, shadowOf(main).nextStartedActivity).also { Device.idle() }
    }

    private fun AddAlarmActivity.save(name: String) {
        findViewById<EditText>(R.id.etName).setText(name)
        findViewById<View>(R.id.btnSave).performClick()
        Device.idle()
    }

    @Test
    fun alarmScreenStoresSchedulesUpdatesAndDeletesTheDatesAlarm() {
        var alarm = openAlarm()
        assertEquals("", alarm.findViewById<EditText>(R.id.etName).text.toString())
        val chooseColor = alarm.findViewById<View>(R.id.btnChooseColor)
        chooseColor.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnColor7).performClick()
        assertEquals(alarm.resources.getColor(R.color.c7), (chooseColor.background as ColorDrawable).color)
        alarm.save("Pago")
        val id = dao.loadAll().single().let { assertEquals("Pago" to (1 to 1), it.name to (it.hour to it.minute)); it.id }
        val oneAm = Calendar.getInstance().apply { clear(); set(2030, 11, 20, 1, 0) }
        assertEquals(oneAm.timeInMillis, alarms.nextScheduledAlarm!!.triggerAtTime)
        assertTrue(Device.prefs.getBoolean("alarm_20/11/2030"))
        assertEquals(7, Device.prefs.getInt("color_20/11/2030"))
        assertTrue(alarm.isFinishing)
        assertEquals(1, shadowOf(alarm).resultCode)

        alarm = openAlarm()
        assertEquals("Pago", alarm.findViewById<EditText>(R.id.etName).text.toString())
        alarm.save("Pago de luz")
        assertEquals("Pago de luz", dao.load(id).name)

        alarm = openAlarm()
        alarm.findViewById<View>(R.id.btnDelete).performClick()
        Device.idle()
        assertNull(dao.load(id))
        assertFalse(Device.prefs.getBoolean("alarm_20/11/2030"))
        assertEquals(0, Device.prefs.getInt("color_20/11/2030"))
        assertTrue(alarm.isFinishing)
    }

    @Test
    fun alarmBroadcastPostsTheNoteNameOpeningTheMainScreen() {
        openAlarm().save("Pago")
        alarms.nextScheduledAlarm!!.operation!!.send()
        Device.idle()
        val notification = shadowOf(Device.app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Pago", notification.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun backClosesTheAlarmScreenAtOnce() {
        val alarm = openAlarm()
        alarm.onBackPressed()
        assertTrue(alarm.isFinishing)
    }
}
