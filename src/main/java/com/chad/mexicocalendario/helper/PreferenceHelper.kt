/*
 * Wraps the SharedPreferences file named after the package, in private mode, with typed getters
 * and setters. Every put goes through apply(), so the value is visible in memory at once and is
 * written to disk in the background.
 */
package com.chad.mexicocalendario.helper

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's SharedPreferences; absent numbers read as 0 and absent strings as null.
 */
class PreferenceHelper(context: Context?) {
    /**
     * The context must be non-null; a null one throws when the helper is constructed.
     */
    private val preferences: SharedPreferences =
        context!!.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)

    fun getBoolean(key: String, defaultValue: Boolean = false) = preferences.getBoolean(key, defaultValue)

    fun putBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    fun getInt(key: String) = preferences.getInt(key, 0)

    fun putInt(key: String, value: Int) = preferences.edit().putInt(key, value).apply()

    fun getLong(key: String) = preferences.getLong(key, 0)

    fun putLong(key: String, value: Long) = preferences.edit().putLong(key, value).apply()

    fun getString(key: String): String? = preferences.getString(key, null)

    fun putString(key: String, value: String) = preferences.edit().putString(key, value).apply()
}
