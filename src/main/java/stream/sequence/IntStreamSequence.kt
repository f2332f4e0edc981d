/*
 * Wraps an IntStream as a Sequence; assign stream first, and iterate only once.
 */
package stream.sequence

import java.util.stream.IntStream

class IntStreamSequence : Sequence<Int?> {

    lateinit var stream: IntStream

    override fun iterator(): Iterator<Int?> {
        return stream.iterator()
    }
}
