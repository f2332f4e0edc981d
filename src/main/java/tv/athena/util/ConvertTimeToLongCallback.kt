/*
 * Provides a shared function object whose call does nothing and returns Unit.
 */
package tv.athena.util

/**
 * No-op callback.
 */
internal object ConvertTimeToLongCallback : () -> Unit {
    override fun invoke() {}
}
