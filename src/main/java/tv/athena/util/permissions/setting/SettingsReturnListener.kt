/*
 * Called when the user comes back from a settings screen.
 */
package tv.athena.util.permissions.setting

interface SettingsReturnListener {
    fun onSettingsReturned()
}
