package tv.athena.util.permissions.checker

/**
 * 二次权限校验器
 */
class DoubleChecker : PermissionChecker2 {

}
