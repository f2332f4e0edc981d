/*
 * A single-method callback that receives one result of type T and is contravariant in T.
 */
package tv.athena.util.permissions.helper

interface ResultCallback<in T> {
    fun onResult(result: T)
}
