/*
 * A memberless interface whose only content is a companion object named Instance.
 */
package tv.athena.util.permissions.checker

/**
 * 权限检查器
 */
interface PermissionChecker {

    companion object Instance
}
