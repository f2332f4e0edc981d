package tv.athena.util

/**
 * Composes [thisC] with [f]: the result of [thisC] is passed on to [f].
 */
internal class EitherComposeLambda(
    private val thisC: (Any?) -> Any?, private val f: (Any?) -> Any?
) : (Any?) -> Any? {
    /**
     * thisC always runs first, and its result, null included, is the only input f receives.
     */
    override fun invoke(p1: Any?): Any? {
        return f.invoke(thisC.invoke(p1))
    }
}
