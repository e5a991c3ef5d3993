/*
 * Opens the app's database when the process starts and keeps app-wide values in the companion
 * object: the application context, ad flags, a 31-slot string array and month, year and index
 * values, whose getters just return the mutable fields.
 */
package com.chad.mexicocalendario

import android.app.Application
import android.content.Context
import android.os.Build
import com.chad.mexicocalendario.dao.DaoMaster
import com.chad.mexicocalendario.dao.DaoSession

class App : Application() {
    lateinit var daoSession: DaoSession
        private set
    private var DATABASE_NAME = "database.db"

    companion object {
        var IS_LOAD_ADS = true
        var adsLoad = true
        var appContext: Context? = null
            private set
        var eventAlarm = arrayOfNulls<String?>(31)
        var appMonth: Int? = null
        var appYear: Int? = null
        var calIndex: Int? = null
        val month: Int?
            get() = appMonth
        val year: Int?
            get() = appYear
        val callIndex: Int?
            get() = calIndex
    }

    override fun onCreate() {
        super.onCreate()

        appContext = this.applicationContext

        val helper = DaoMaster.DevOpenHelper(this, DATABASE_NAME)

        val db = helper.writableDb
        // On API level 28 and up, write-ahead logging is turned off on the helper's database
        // before the session is built from db.
        if (Build.VERSION.SDK_INT >= 28) {
            helper.readableDatabase.disableWriteAheadLogging()
        }
        daoSession = DaoMaster(db).newSession()
    }
}
