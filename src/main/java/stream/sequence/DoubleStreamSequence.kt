/*
 * Wraps a DoubleStream as a Sequence; assign stream before iterating, and iterate only once.
 */
package stream.sequence

import java.util.stream.DoubleStream

class DoubleStreamSequence : Sequence<Double?> {

    lateinit var stream: DoubleStream

    override fun iterator(): Iterator<Double?> {
        return stream.iterator()
    }
}
