/*
 * Callbacks through which the presenter reports saves, loaded note details and deletions to the
 * screen.
 */
package com.chad.mexicocalendario.feature.add_note

import com.chad.mexicocalendario.base.BaseView
import com.chad.mexicocalendario.models.EventAlarm

interface AddNoteView : BaseView {
    fun successSaveAlarm()
    fun showDetail(eventAlarm: EventAlarm)
    fun successDeleteAlarm(eventAlarm: EventAlarm)
}
