package tv.athena.util.permissions.checker

/**
 * 严格校验器
 */
class StrictChecker: PermissionChecker2 {

}
