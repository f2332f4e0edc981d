package listener

/** Takes the progress of a task: the [callback.ValueConsumer] of its progress values. */
typealias ProgressListener<T> = callback.ValueConsumer<T>
