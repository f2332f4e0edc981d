package tv.athena.util

/**
 * Composes [inner] with [outer]: the result of [inner] is passed on to [outer].
 */
internal class EitherComposeLambda(
    private val inner: (Any?) -> Any?, private val outer: (Any?) -> Any?
) : (Any?) -> Any? {
    /**
     * inner always runs first, and its result, null included, is the only input outer receives.
     */
    override fun invoke(value: Any?): Any? {
        return outer.invoke(inner.invoke(value))
    }
}
