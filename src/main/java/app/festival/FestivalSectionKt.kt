/*
 * Converts festivals into sectioned list entries, where a header entry and its item entries share
 * the header text taken from the festival's section title. groupByHeader and sectionize both
 * bucket entries by header text and add a header entry where a bucket needs one. Both then sort
 * everything by the festival's sortTime, and extractItems reverses the process back to plain
 * festivals.
 */
package app.festival

import com.ai.bfly.calendar.custom.bean.FestivalSection
import com.ai.bfly.festival.Festival

/**
 * Always produces a non-header entry.
 */
fun toSection(festival: Festival): FestivalSection {
    return FestivalSection(festival).apply {
        header = festival.sectionTitle()
        isHeader = false
    }
}

fun toSectionList(list: List<Festival>): List<FestivalSection> {
    return ArrayList<FestivalSection>().apply {
        list.forEach {
            add(
                toSection(it)
            )
        }
    }
}

fun toHeaderSection(festival: Festival): FestivalSection {
    return FestivalSection(festival).apply {
        isHeader = true
        header = festival.sectionTitle()
    }
}

/**
 * Returns a non-null list even for null input, keeping only non-header entries in their original
 * order.
 */
fun extractItems(list: MutableList<FestivalSection>?): MutableList<Festival>? {
    var extra = ArrayList<Festival>()
    list?.forEach {

        if (it.t != null && !it.isHeader) {
            extra.add(it.t!!)
        }
    }
    return extra
}

/**
 * Null input returns an empty list.
 */
fun groupByHeader(list: List<Festival>?): MutableList<FestivalSection>? {
    var result = ArrayList<FestivalSection>()
    list?.also {

        val sectionList = toSectionList(it)
        val tmpMap: MutableMap<String, MutableList<FestivalSection>> = mutableMapOf()
        sectionList.forEach { section ->
            var array = tmpMap.get(section.header)
            if (null == array) {
                array = mutableListOf()
                tmpMap.put(section.header, array)
            }

            array.add(section)
        }

        tmpMap.forEach { (k, v) ->
            // 没需要加上section类型,如果已经有的话
            if (!hasHeader(v)) {
                // The header is built from the group's first festival, so it shares that
                // festival's sort key. sortBy is stable, so the header stays just before the
                // festival. Since toSection always marks entries non-header, every group gets a
                // header here.
                result.add(toHeaderSection(v[0].t!!))
            }

            result.addAll(v)
        }
    }
    // Entries without a festival sort with key 0.
    if (result.size > 1) {
        result.sortBy {
            it.t?.sortTime() ?: 0
        }
    }
    return result
}


fun hasHeader(list: List<FestivalSection>?): Boolean {
    list?.forEach {
        if (it.isHeader) {
            return true
        }
    }
    return false
}

/**
 * A one-entry group gets a new header only if that entry is an item; a lone existing header is
 * dropped. Groups of two or more are kept as they are, with no header added.
 */
fun sectionize(festivalList: List<FestivalSection>): List<FestivalSection> {
    val tmpMap: MutableMap<String, MutableList<FestivalSection>> = mutableMapOf()
    festivalList.forEach {
        var array = tmpMap.get(it.header)
        if (null == array) {
            array = mutableListOf()
            tmpMap.put(it.header, array)
        }

        array.add(it)
    }
    val sectionList: MutableList<FestivalSection> = mutableListOf()
    tmpMap.forEach { (_, v) ->
        if (v.size == 1) {
            if (!v[0].isHeader) {
                sectionList.add(toHeaderSection(v[0].t!!))
                sectionList.addAll(v)
            }
        } else if (v.size > 1) {
            sectionList.addAll(v)
        }
    }
    if (sectionList.size > 1) {
        sectionList.sortBy {
            it.t?.sortTime() ?: 0
        }
    }
    return sectionList
}
