package com.ai.bfly.calendar.custom.bean

import com.ai.bfly.festival.Festival

/** One row of the festival list: a month header or a festival. */
class FestivalSection(var t: Festival?) {
    var header: String = ""
    var isHeader: Boolean = false
}
