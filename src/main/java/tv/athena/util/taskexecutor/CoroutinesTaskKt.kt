/*
 * Wraps the function in a task that runs only once started.
 */
package tv.athena.util.taskexecutor

import kotlinx.coroutines.CoroutineScope

fun <T> createTask(heavyFunction: (CoroutineScope) -> T): CoroutinesTask<T> {
    return CoroutinesTask(heavyFunction)
}
