/*
 * Checks rules that hold outside the screens: the Hijri dates Utils derives from Gregorian ones,
 * notes surviving a second greenDAO session opened on the same database file, and which EventAlarm
 * fields cross a Parcel.
 */
package com.chad.mexicocalendario

import android.os.Parcel
import com.chad.mexicocalendario.dao.DaoMaster
import com.chad.mexicocalendario.helper.Utils
import com.chad.mexicocalendario.models.EventAlarm
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @Test
    fun hijriDatesAreUmmAlQuraWithMuharramAsMonthOne() {
        // Months are zero-based, so 2024, 0, 1 is 1 January 2024, which these asserts give as 19
        // Yumada al-Thani 1445; 11 March 2024 falls in Ramadán 1445.
        assertEquals("19", Utils.dateHijriah(2024, 0, 1))
        assertEquals("Yumada al-Thani 1445", Utils.masehiToHijriah(2024, 0, 1))
        assertEquals("Ramadán 1445", Utils.masehiToHijriah(2024, 2, 11))
        assertEquals("Al-Ithnayn, 19 Yumada al-Thani 1445", Utils.masehiToHijriyahLong2(2024, 0, 1, Calendar.MONDAY))
    }

    @Test
    fun notesOutliveANewAppStartOnTheSameDatabase() {
        val app = RuntimeEnvironment.getApplication() as App
        app.daoSession.eventDao.insert(EventAlarm(null, "Cita", 3, 4, 2026, 9, 15, 0))
        // A new DevOpenHelper on database.db reads the row the app's own session wrote, so the
        // test passes only if the app stores notes in that file.
        val again = DaoMaster(DaoMaster.DevOpenHelper(app, "database.db").writableDb).newSession()
        assertEquals(listOf("Cita"), again.eventDao.loadAll().map { it.name })
    }

    @Test
    fun eventAlarmCrossesAParcelWithItsStoredFields() {
        // isReminder and colorIndex are set here but come back null, so only the constructor
        // fields travel through the parcel.
        val alarm = EventAlarm(7L, "Cita", 3, 4, 2026, 9, 15, null).apply { isReminder = 1; colorIndex = 5 }
        val parcel = Parcel.obtain()
        alarm.writeToParcel(parcel, 0)
        // Reading must start from the beginning, so the position is rewound after writing.
        parcel.setDataPosition(0)
        val copy = EventAlarm.createFromParcel(parcel)
        assertEquals(listOf(7L, "Cita", 3, 4, 2026, 9, 15, null),
            listOf(copy.id, copy.name, copy.day, copy.month, copy.year, copy.hour, copy.minute, copy.isyearly))
        assertNull(copy.isReminder)
        assertNull(copy.colorIndex)
    }
}
