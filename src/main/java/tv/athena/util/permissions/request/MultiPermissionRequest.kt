package tv.athena.util.permissions.request

/**
 * 请求多项权限
 */
class MultiPermissionRequest : PermissionRequest<List<String>>()
