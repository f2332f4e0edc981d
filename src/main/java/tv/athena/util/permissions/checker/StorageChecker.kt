/*
 * Declares StorageChecker as a PermissionChecker, adding no members of its own.
 */
package tv.athena.util.permissions.checker

class StorageChecker : PermissionChecker {

}
