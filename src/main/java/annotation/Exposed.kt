package annotation

/**
 * Marks a member that is public API of its module.
 */
@Retention(AnnotationRetention.BINARY)
@MustBeDocumented
annotation class Exposed
