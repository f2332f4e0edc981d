/*
 * Wraps an object Stream as a Sequence; assign stream before iterating, and iterate only once.
 */
package stream.sequence

import java.util.stream.Stream

class ObjectStreamSequence : Sequence<Any?> {

    lateinit var stream: Stream<in Any?>

    override fun iterator(): Iterator<Any?> {
        return stream.iterator()
    }
}
