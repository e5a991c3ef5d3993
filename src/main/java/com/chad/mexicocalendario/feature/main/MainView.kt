/*
 * Contract the presenter uses to show one month's combined entries.
 */
package com.chad.mexicocalendario.feature.main

import com.chad.mexicocalendario.base.BaseView
import com.chad.mexicocalendario.models.EventAlarm

interface MainView : BaseView {
    fun showData(data: MutableList<EventAlarm>)
}
