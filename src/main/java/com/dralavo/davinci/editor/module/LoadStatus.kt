package com.dralavo.davinci.editor.module

/** How a load goes: state 0 done, 1 failed, 2 loading; totalPages of the list when known. */
class LoadStatus(val state: Int, val totalPages: Int = 0) {
    fun state(): Int = state
    fun totalPage(): Int = totalPages
    fun getStatus(): Int = state

    companion object {
        const val SUCCESS = 0
        const val FAILURE = 1
        const val LOADING = 2
    }
}
