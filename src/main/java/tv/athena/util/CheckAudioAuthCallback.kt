/*
 * Provides a shared function object whose call does nothing and returns Unit.
 */
package tv.athena.util

/**
 * No-op callback.
 */
internal object CheckAudioAuthCallback : () -> Unit {
    override fun invoke() {}
}
