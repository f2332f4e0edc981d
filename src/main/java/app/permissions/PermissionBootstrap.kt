/*
 * Declares PermissionBootstrap, an empty singleton object with no members or behavior.
 */
package app.permissions

object PermissionBootstrap
