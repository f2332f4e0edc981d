package app.annotations


/**
 * api状态
 */
@ExperimentalApi
sealed interface ApiStatus
