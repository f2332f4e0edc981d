package tv.athena.util.permissions.checker

/**
 * 简单校验器
 */
class SimpleChecker : PermissionChecker2 {

}
