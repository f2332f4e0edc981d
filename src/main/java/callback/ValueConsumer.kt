package callback

/** Takes the values of a stream, one at a time (such as the progress of an upload). */
fun interface ValueConsumer<T> {
    fun accept(value: T)
}
