package api

/** Marks a member that other modules call; documentation only. */
@Retention(AnnotationRetention.BINARY)
annotation class ExposedApi
