// Stand-in for the system calendar (the com.android.calendar content provider), which is another
// program on a device. It keeps CalendarContract events and reminders in memory. The app's
// manifest doesn't declare it: the start command and the tests register it with Robolectric, as a
// device provides it.
package com.android.providers.calendar

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.CalendarContract

class CalendarProvider : ContentProvider() {
    /** Rows by table ("events", "reminders"), each row by its _id. */
    private val tables = mutableMapOf<String, MutableMap<Long, ContentValues>>()
    private var lastId = 0L

    override fun onCreate() = true

    private fun table(uri: Uri) = tables.getOrPut(uri.pathSegments[0]) { linkedMapOf() }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val id = ++lastId
        table(uri)[id] = ContentValues(values)
        return ContentUris.withAppendedId(uri, id)
    }

    /**
     * A uri with an id selects that row; the selection "<column>=?" (as Reminders.query sends it)
     * selects the rows whose column holds the argument.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val column = selection?.substringBefore('=')?.trim()
        val rows = table(uri).filter { (id, row) ->
            (uri.pathSegments.size < 2 || id == ContentUris.parseId(uri)) &&
                (column == null || row.getAsString(column) == selectionArgs!![0])
        }
        val columns = projection ?: arrayOf(CalendarContract.Events._ID)
        val cursor = MatrixCursor(columns)
        rows.forEach { (id, row) ->
            cursor.addRow(columns.map { if (it == CalendarContract.Events._ID) id else row.get(it) })
        }
        return cursor
    }

    /** Deleting an event removes its reminders too. */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val id = ContentUris.parseId(uri)
        if (table(uri).remove(id) == null) return 0
        table(CalendarContract.Reminders.CONTENT_URI).values
            .removeAll { it.getAsLong(CalendarContract.Reminders.EVENT_ID) == id }
        return 1
    }

    /**
     * Updates nothing and returns 0 in this stub, unlike the system calendar, which changes the
     * matching rows.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0

    override fun getType(uri: Uri): String? = null
}
