/*
 * Callbacks the presenter invokes after saving, deleting or loading an alarm, each receiving that
 * alarm.
 */
package com.chad.mexicocalendario.feature.add_alarm

import com.chad.mexicocalendario.base.BaseView
import com.chad.mexicocalendario.models.EventAlarm

interface AddAlarmView : BaseView {
    fun successSaveAlarm(eventAlarm: EventAlarm)
    fun successDeleteAlarm(eventAlarm: EventAlarm)
    fun showDetail(eventAlarm: EventAlarm)
}
