/*
 * Loads the notes of one day from the DAO session in a background AsyncTask, marks each with its
 * reminder flag from preferences, and delivers the list to NoteView. onCreate must run first,
 * because it sets the lateinit context, preferences and session that getData and getIsMuslim read,
 * and it triggers the view's initView and initListener.
 */
package com.chad.mexicocalendario.feature.note

import android.content.Context
import android.os.AsyncTask

import com.chad.mexicocalendario.App
import com.chad.mexicocalendario.dao.DaoSession
import com.chad.mexicocalendario.dao.EventDao
import com.chad.mexicocalendario.helper.PreferenceHelper
import com.chad.mexicocalendario.models.EventAlarm

class NotePresenter(private val mView: NoteView) {
    private lateinit var context: Context
    private lateinit var preferenceHelper: PreferenceHelper
    private lateinit var daoSession: DaoSession

    fun onCreate(context: Context) {
        this.context = context
        preferenceHelper = PreferenceHelper(context)
        daoSession = (context.applicationContext as App).daoSession
        mView.initView()
        mView.initListener()
    }

    fun getData(day: Int?, month: Int?, year: Int?) {
        getDataTask(day, month, year).execute()
    }

    fun getIsMuslim(): Boolean {
        return preferenceHelper.getBoolean("ismuslim", false)
    }

    inner class getDataTask(val day: Int?, val month: Int?, val year: Int?) :
        AsyncTask<String, Void, List<EventAlarm>>() {
        override fun doInBackground(vararg params: String): List<EventAlarm> {
            // Matches day, month and year exactly, and sorts the results by ascending id.
            var data =
                daoSession.eventDao
                    .queryBuilder()
                    .where(
                        EventDao.Properties.day.eq(day),
                        EventDao.Properties.month.eq(month),
                        EventDao.Properties.year.eq(year)
                    ).orderAsc(EventDao.Properties.id).list()
            for (i in data.indices) {
                val event = data[i]
                // The stored flag is overwritten: it becomes 1 when the key reminder_ plus the
                // note's id is true in preferences, and 0 otherwise.
                if (preferenceHelper.getBoolean("reminder_" + event.id)) data[i].isReminder = 1
                else data[i].isReminder = 0
            }
            return data
        }

        override fun onPostExecute(datas: List<EventAlarm>) {
            // This runs on the main thread, and the rows are copied into a new list before the
            // view receives them.
            val list_data: MutableList<EventAlarm> = ArrayList<EventAlarm>()
            list_data.addAll(datas)
            mView.showData(list_data)
        }
    }
}
