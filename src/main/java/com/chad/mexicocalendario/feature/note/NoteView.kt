/*
 * Adds to the base view a callback that receives the loaded notes.
 */
package com.chad.mexicocalendario.feature.note

import com.chad.mexicocalendario.base.BaseView
import com.chad.mexicocalendario.models.EventAlarm

interface NoteView : BaseView {
    fun showData(data: List<EventAlarm>)
}
