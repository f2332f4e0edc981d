package com.ai.bfly.calendar

import android.content.Context

/** The festival reminder: its calendar screen, its festivals, and the action tag that marks it. */
interface CalendarService {
    fun startCalendarActivity(context: Context)

    fun addIndiaFestival(context: Context)

    /** The action with the festival tag added (once). */
    fun appendIndiaFestivalReminderTag(originActionPath: String): String

    fun hasIndiaFestivalReminderTag(action: String): Boolean
}
