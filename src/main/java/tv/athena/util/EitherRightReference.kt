/*
 * Wraps the receiver's right call as a one-argument function that forwards each value.
 */
package tv.athena.util

internal class EitherRightReference(private val receiver: Either<*, *>) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        return receiver.right(value)
    }
}
