package loading

/** The loading indicator of the base screens under the name some callers import. */
typealias LoadingView = com.ai.fly.base.LoadingView
