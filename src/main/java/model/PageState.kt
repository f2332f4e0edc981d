package model

/** The state of a paged load: 0 loading, 1 finished (hasNoMore at the end of the data), 2 failed with a message. */
class PageState(val state: Int, val hasNoMore: Boolean = false, val message: String? = null, val error: Throwable? = null) {
    companion object {
        fun loading() = PageState(0)
        fun finished(hasNoMore: Boolean) = PageState(1, hasNoMore)
        fun errorMessage(message: String?) = PageState(2, false, message)
        fun error(error: Throwable?) = PageState(2, false, error?.message, error)
    }
}
