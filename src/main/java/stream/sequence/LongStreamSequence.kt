/*
 * Wraps a LongStream as a Sequence; assign stream first, and iterate only once.
 */
package stream.sequence

import java.util.stream.LongStream

class LongStreamSequence : Sequence<Long?> {

    lateinit var stream: LongStream

    override fun iterator(): Iterator<Long?> {
        return stream.iterator()
    }
}
