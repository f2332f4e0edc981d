package persist

/** Marks a field whose value is kept with the component's saved state. */
@Retention(AnnotationRetention.BINARY)
annotation class Exposed
