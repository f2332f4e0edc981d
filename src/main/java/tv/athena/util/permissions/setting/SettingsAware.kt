/*
 * Interface with no members, implemented by DefaultSettingsAware.
 */
package tv.athena.util.permissions.setting

interface SettingsAware
