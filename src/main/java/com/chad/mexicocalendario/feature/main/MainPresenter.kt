/*
 * Drives the main calendar screen. It takes a DaoSession and a PreferenceHelper from the given
 * Context, loads a month's stored events on a background AsyncTask, and gives the view one list
 * with a built-in table of dated entries ahead of those events. onCreate must run first, because
 * later methods dereference preferenceHelper and daoSession with !!. While loading, the task also
 * writes per-day markers into the shared App.eventAlarm array and sets "alarm_" flags in
 * preferences. initData stores a version string and a fixed set of holiday flags in the same
 * preferences.
 */
package com.chad.mexicocalendario.feature.main

import android.content.Context
import android.os.AsyncTask

import com.chad.mexicocalendario.App
import com.chad.mexicocalendario.dao.DaoSession
import com.chad.mexicocalendario.dao.EventDao
import com.chad.mexicocalendario.helper.PreferenceHelper
import com.chad.mexicocalendario.models.EventAlarm

import java.util.Calendar

class MainPresenter(private val mView: MainView) {
    /**
     * Rebuilt from scratch on every getCalendar call; nothing else reads it.
     */
    private var names: Array<Any> = arrayOf()
    private var preferenceHelper: PreferenceHelper? = null
    private var daoSession: DaoSession? = null
    /**
     * Kept so that clearCache can reach the cache directory later.
     */
    private var context: Context? = null

    fun onCreate(context: Context?) {
        this.context = context
        this.daoSession = (this.context!!.applicationContext as App).daoSession
        this.preferenceHelper = PreferenceHelper(this.context!!)
        // Clears all 31 day slots (indices 0..30, one per possible day of a month) so that markers
        // from an earlier load are gone before getData fills them.
        for (i in 0..30) {
            App.eventAlarm[i] = ""
        }
        mView.initView()
        mView.initListener()
    }

    fun getData(month: Int?, year: Int?) {
        // Returns at once; the result reaches the view through onPostExecute on the main thread.
        getDataTask(month, year).execute()
    }

    fun getIsMuslim() : Boolean{
        // Returns false when the "ismuslim" key has never been written.
        return preferenceHelper!!.getBoolean("ismuslim", false)
    }

    fun setIsMuslim(isMuslim: Boolean) {
        preferenceHelper!!.putBoolean("ismuslim", isMuslim)
    }

    fun getCalendar(month: Int?): MutableList<EventAlarm> {
        // Entries are "day:month:year:on|off:name", month zero-based
        names = arrayOf<Any>(
            "1:0:2022:off:Año Nuevo en México",
            "5:1:2022:on:Día de la Constitución (día histórico)",
            "7:1:2022:off:Día de la Constitución (día festivo)",
            "20:2:2022:on:Equinoccio de Primavera",
            "21:2:2022:off:Día de Benito Juárez",
            "30:3:2022:on:1.º Eclipse parcial de Sol de 2022",
            "1:4:2022:off:Día del Trabajo",
            "5:4:2022:on:Día de la Batalla de Puebla",
            "10:4:2022:on:Día de las Madres en México",
            "16:4:2022:on:1.º Eclipse total de Luna de 2022",
            "19:5:2022:on:Día del Padre",
            "21:5:2022:on:Solsticio de Verano",
            "16:8:2022:off:Día de la Independencia de México",
            "23:8:2022:on:Equinoccio de Otoño",
            "12:9:2022:on:Día de la Raza",
            "25:9:2022:on:2.º Eclipse parcial de Sol de 2022",
            "2:10:2022:on:Día de Muertos en México",
            "8:10:2022:on:2.º Eclipse total de Luna de 2022",
            "20:10:2022:on:Día de la Revolución Mexicana (día histórico)",
            "21:10:2022:off:Día de la Revolución",
            "21:11:2022:on:Solsticio de Invierno",
            "25:11:2022:off:Navidad",
            "31:11:2022:on:Nochevieja",
            "1:0:2023:off:Año Nuevo en México",
            "5:1:2023:on:Día de la Constitución (día histórico)",
            "6:1:2023:off:Día de la Constitución (día festivo)",
            "20:2:2023:off:Día de Benito Juárez",
            "20:2:2023:on:Equinoccio de Primavera",
            "21:2:2023:on:Natalicio de Benito Juárez (día histórico)",
            "20:3:2023:on:1º Eclipse Solar de 2023 (Híbrido)",
            "1:4:2023:off:Día del Trabajo",
            "5:4:2023:on:Día de la Batalla de Puebla",
            "5:4:2023:on:1º Eclipse Lunar de 2023 (Penumbral)",
            "10:4:2023:on:Día de las Madres en México",
            "18:5:2023:on:Día del Padre",
            "21:5:2023:on:Solsticio de Verano",
            "16:8:2023:off:Día de la Independencia de México",
            "23:8:2023:on:Equinoccio de Otoño",
            "12:9:2023:on:Día de la Raza",
            "14:9:2023:on:2º Eclipse Solar de 2023 (Anular)",
            "28:9:2023:on:2º Eclipse Lunar de 2023 (Parcial)",
            "2:10:2023:on:Día de Muertos en México",
            "20:10:2023:off:Día de la Revolución",
            "20:10:2023:on:Día de la Revolución Mexicana (día histórico)",
            "21:11:2023:on:Solsticio de Invierno",
            "25:11:2023:off:Navidad",
            "31:11:2023:on:Nochevieja",
            "1:0:2024:off:Año Nuevo en México",
            "5:1:2024:on:Día de la Constitución Mexicana",
            "5:1:2024:off:Día de la Constitución (día festivo)",
            "18:2:2024:off:Día de Benito Juárez",
            "20:2:2024:on:Equinoccio de Primavera",
            "21:2:2024:on:Natalicio de Benito Juárez (día histórico)",
            "1:4:2024:off:Día del Trabajo",
            "5:4:2024:on:Día de la Batalla de Puebla",
            "10:4:2024:on:Día de las Madres en México",
            "16:5:2024:on:Día del Padre",
            "21:5:2024:on:Solsticio de Verano",
            "16:8:2024:off:Día de la Independencia de México",
            "23:8:2024:on:Equinoccio de Otoño",
            "12:9:2024:on:Día de la Nación Pluricultural",
            "2:10:2024:on:Día de Muertos en México",
            "18:10:2024:off:Día de la Revolución",
            "20:10:2024:on:Día de la Revolución Mexicana (día histórico)",
            "21:11:2024:on:Solsticio de Invierno",
            "25:11:2024:off:Navidad",
            "31:11:2024:on:Nochevieja",
            "1:0:2025:off:Año Nuevo en México",
            "3:1:2025:off:Día de la Constitución (día festivo)",
            "5:1:2025:on:Día de la Constitución (día histórico)",
            "17:2:2025:off:Día de Benito Juárez",
            "20:2:2025:on:Equinoccio de Primavera",
            "21:2:2025:on:Natalicio de Benito Juárez (día histórico)",
            "1:4:2025:off:Día del Trabajo",
            "5:4:2025:on:Día de la Batalla de Puebla",
            "10:4:2025:on:Día de las Madres en México",
            "15:5:2025:on:Día del Padre",
            "21:5:2025:on:Solsticio de Verano",
            "16:8:2025:off:Día de la Independencia de México",
            "23:8:2025:on:Equinoccio de Otoño",
            "12:9:2025:on:Día de la Raza",
            "2:10:2025:on:Día de Muertos en México",
            "17:10:2025:off:Día de la Revolución",
            "20:10:2025:on:Día de la Revolución Mexicana (día histórico)",
            "21:11:2025:on:Solsticio de Invierno",
            "25:11:2025:off:Navidad",
            "31:11:2025:on:Nochevieja"
        )
        val listCalendar = mutableListOf<EventAlarm>()
        for (i in names.indices) {
            // Compares the month field with month and the year field with App.year, not with a
            // caller's year. A null month becomes "null" and matches nothing. For example, month 8
            // with App.year 2023 keeps "16:8:2023:..." and "23:8:2023:...". The day and on/off
            // fields are not read here.
            if (names[i].toString().split(":")[1] == month.toString() && names[i].toString()
                    .split(":")[2] == App.year.toString()
            ) {
                val cal = Calendar.getInstance()
                val eventAlarm = EventAlarm()
                // Every entry built here gets the same fixed id -1L.
                eventAlarm.id = -1L
                // Day, month and year come from the current date, not from the entry. The entry's
                // own date survives only inside name, which holds the whole raw string.
                eventAlarm.day = cal[Calendar.DAY_OF_MONTH]
                eventAlarm.month = cal[Calendar.MONTH]
                eventAlarm.minute = 0
                eventAlarm.hour = 0
                eventAlarm.year = cal[Calendar.YEAR]
                eventAlarm.name = names[i].toString()
                listCalendar.add(eventAlarm)
            }
        }

        return listCalendar
    }

    fun initData() {
        // A stored version other than "1.1.1" deletes the cache directory. The write below makes
        // later calls skip this step.
        if (preferenceHelper!!.getString("version") != "1.1.1") {
            clearCache()
        }
        preferenceHelper!!.putString("version", "1.1.1")
        // Public holidays, keyed as "day/month/year" with zero-based month
        preferenceHelper?.putBoolean("1/0/2022", true)
        // Every call rewrites these flags as true; nothing here sets one back to false.
        preferenceHelper?.putBoolean("7/1/2022", true)
        preferenceHelper?.putBoolean("21/2/2022", true)
        preferenceHelper?.putBoolean("1/4/2022", true)
        preferenceHelper?.putBoolean("16/8/2022", true)
        preferenceHelper?.putBoolean("21/10/2022", true)
        preferenceHelper?.putBoolean("25/11/2022", true)
        preferenceHelper?.putBoolean("1/0/2023", true)
        preferenceHelper?.putBoolean("6/1/2023", true)
        preferenceHelper?.putBoolean("20/2/2023", true)
        preferenceHelper?.putBoolean("1/4/2023", true)
        preferenceHelper?.putBoolean("16/8/2023", true)
        preferenceHelper?.putBoolean("20/10/2023", true)
        preferenceHelper?.putBoolean("25/11/2023", true)
        preferenceHelper?.putBoolean("1/0/2024", true)
        preferenceHelper?.putBoolean("5/1/2024", true)
        preferenceHelper?.putBoolean("18/2/2024", true)
        preferenceHelper?.putBoolean("1/4/2024", true)
        preferenceHelper?.putBoolean("16/8/2024", true)
        preferenceHelper?.putBoolean("18/10/2024", true)
        preferenceHelper?.putBoolean("25/11/2024", true)
        preferenceHelper?.putBoolean("1/0/2025", true)
        preferenceHelper?.putBoolean("3/1/2025", true)
        preferenceHelper?.putBoolean("17/2/2025", true)
        preferenceHelper?.putBoolean("1/4/2025", true)
        preferenceHelper?.putBoolean("16/8/2025", true)
        preferenceHelper?.putBoolean("17/10/2025", true)
        preferenceHelper?.putBoolean("25/11/2025", true)
    }

    fun clearCache() {
        // Before onCreate the context is null, so the safe calls make this do nothing. The Boolean
        // result of deleteRecursively is dropped, so a partial deletion goes unreported.
        context?.cacheDir?.deleteRecursively()
    }

    /**
     * An inner class, so it can read the presenter's daoSession and preferenceHelper and can call
     * getCalendar and mView.
     */
    inner class getDataTask(val month: Int?, val year: Int?) :
        AsyncTask<String, Unit, MutableList<EventAlarm>>() {
        override fun doInBackground(vararg params: String): MutableList<EventAlarm> {
            // Runs off the main thread. It keeps rows whose month and year equal the task's values
            // and sorts them by day, ascending, which the slot walk below depends on.
            val listEvent = daoSession!!.eventDao.queryBuilder().where(
                EventDao.Properties.month.eq(month),
                EventDao.Properties.year.eq(year)
            ).orderAsc(EventDao.Properties.day).list()
            // j walks the day-sorted events while i walks the 31 day slots; a matched day moves j
            // past every event of that day, and j stops at the last event.
            var j = 0
            val eventCount = listEvent.size
            // Loops over App.eventAlarm.size slots, which is 31 after onCreate.
            for (i in 0 until App.eventAlarm.size) {
                if (listEvent.isNotEmpty()) {
                    // Reads a colour keyed "color_day/month/year" for event i while there is one;
                    // the day match below uses event j.
                    listEvent.getOrNull(i)?.colorIndex = preferenceHelper?.getInt(
                        "color_" + listEvent[i].day + "/" + listEvent[i].month + "/" + listEvent[i].year)
                    // Example with event days [3, 3, 7]. At i=2, j=0 matches and j moves to 2. At
                    // i=6, j=2 matches and stays at 2 because it is the last index. All other
                    // slots get "".
                    if (listEvent[j].day == i + 1) {
                        // The slot holds the current App.month as text, a marker that the day has
                        // events rather than an event name.
                        App.eventAlarm[i] = App.month!!.toString()
                        preferenceHelper?.putBoolean("alarm_" + listEvent[j].day + "/" + listEvent[j].month + "/" + listEvent[j].year, true)
                        while (j < eventCount - 1 && listEvent[j].day == i + 1) {
                            j++
                        }
                    } else {
                        App.eventAlarm[i] = ""
                    }

                } else {
                    App.eventAlarm[i] = ""
                }
            }
            // Returns every queried event, including any whose day never matched a slot.
            return listEvent
        }

        override fun onPostExecute(listEvent: MutableList<EventAlarm>) {
            val listData = mutableListOf<EventAlarm>()
            // Puts the built-in entries for this month first, then the database events, in query
            // order.
            listData.addAll(getCalendar(month))
            listData.addAll(listEvent)

            mView.showData(listData)
        }
    }
}
