package tv.athena.util.permissions.checker

/**
 * 二次校验或者更多的单次弹窗感知法则
 */
interface PermissionChecker2 {

}
