/*
 * Exposes read-only enabled and silent flags plus an integer level.
 */
package push.callback

interface PushSwitches {
    val isEnabled: Boolean
    val isSilent: Boolean
    val level: Int
}
