package com.ai.bfly.festival

import java.text.SimpleDateFormat
import java.util.Locale

/** A festival of the reminder list: its day (yyyy-MM-dd) and the text of its reminder. */
class Festival(val id: Int = 0, val name: String = "", val date: String = "", val desc: String? = null) {

    /** The start of the festival's day, local time (0 for a date that doesn't parse). */
    fun sortTime(): Long = try {
        SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date)?.time ?: 0L
    } catch (e: Exception) {
        0L
    }

    /** The section a festival is listed under: its month. */
    fun sectionTitle(): String = SimpleDateFormat("MMMM yyyy", Locale.US).format(sortTime())
}
