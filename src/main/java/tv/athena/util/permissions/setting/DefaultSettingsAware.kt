/*
 * Implements SettingsAware, which has no members, and adds nothing.
 */
package tv.athena.util.permissions.setting

class DefaultSettingsAware : SettingsAware
