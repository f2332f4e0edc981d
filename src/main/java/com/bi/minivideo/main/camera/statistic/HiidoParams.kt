/*
 * Holds a draft id and a source code for statistics, compared by value on both, with the setter
 * below remapping each assigned source value.
 */
package com.bi.minivideo.main.camera.statistic

class HiidoParams(var draftId: Long = 0, from: Int = 0) {
    var from: Int = from
        get() {
            return field
        }
        // Stores the report code for the given entry value
        set(value) {
            // Example: assigning 1 stores 2, assigning 3 stores 1, and any other value, 0
            // included, stores 99. The constructor argument skips this mapping because a property
            // initializer writes the backing field directly.
            field = when(value) {
                1 -> 2
                3 -> 1
                else -> 99
            }
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is HiidoParams) {
            return false
        }
        if (draftId != other.draftId) {
            return false
        }
        return from == other.from
    }

    override fun hashCode(): Int {
        return draftId.hashCode() * 31 + from
    }

    override fun toString(): String {
        return "HiidoParams(draftId=$draftId, from=$from)"
    }
}
