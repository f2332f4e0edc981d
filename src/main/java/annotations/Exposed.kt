package annotations

/** Marks a member that is read from outside its class (kept by name). */
@Retention(AnnotationRetention.BINARY)
annotation class Exposed
